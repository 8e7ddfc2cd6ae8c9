package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * An event that screens observe and view models post to, from any thread: each value goes only to
 * the observers present when it is set, never to one that comes later.
 */
open class LiveEvent<T> : MutableLiveData<T>() {

    private var version = 0

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) = super.observe(owner, since(observer))

    override fun observeForever(observer: Observer<in T>) = super.observeForever(since(observer))

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    /** [observer], given only the values set after now. */
    private fun since(observer: Observer<in T>) = version.let { added -> Observer<T> { if (version > added) observer.onChanged(it) } }
}
