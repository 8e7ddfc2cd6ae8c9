package app.lifecycle

import livedata.LiveEvent

import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 * This LiveData only calls the observable if there's an explicit call to setValue().
 *
 * 消息只发给一个订阅者
 * Note that only one observer is going to be notified of changes.
 */
class SingleLiveEvent<T> : LiveEvent<T>() {

    /**
     * True from a setValue until one wrapped observer consumes the value, so each value is
     * delivered at most once across all observers.
     */
    internal val pending = AtomicBoolean(false)

    /**
     * Every observer is wrapped, but the first to win the compare-and-set takes the value and the
     * rest see nothing for that update.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Deliver a value only while it is still pending
        super.observe(owner, Observer<T> { value ->
            if (pending.compareAndSet(true, false)) {
                // Reached only by the observer that flipped pending from true to false; a value
                // set before observe is still delivered once if pending.
                observer.onChanged(value)
            }
        })
    }

    override fun setValue(value: T?) {
        // Must be set before super.setValue, which dispatches synchronously; reversing the order
        // would let the wrappers see false and drop the value.
        pending.set(true)
        super.setValue(value)
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
