package livedata

import androidx.lifecycle.MutableLiveData

/** A live value that screens observe and view models post to, from any thread. */
open class LiveEvent<T> : MutableLiveData<T>()
