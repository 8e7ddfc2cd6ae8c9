/*
 * Routes one received value by kind. Kind 0 hands it to a channel adapter. Kind 1 notifies every
 * receiver waiting under a key in the shared registry. Any other kind passes the value to a
 * listener held in target.
 */
package app.callbacks

import app.bridge.ChannelAdapter
import app.receivers.Receiver

/**
 * Forwards a received value; [kind] selects where [target] sends it.
 */
class CallbackForwarder(
    @JvmField val kind: Int,
    @JvmField var target: Any?,
) : Receiver {

    /**
     * The no-arg form selects the plain listener path with no listener yet, so target must be set
     * before accept runs.
     */
    constructor() : this(2, null)

    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val result = value as LoadResult?
                val reported = result ?: LoadResult(-3)
                (target as ChannelAdapter).deliver(reported)
            }
            1 -> {
                val result = value as LoadResult?
                // Take the waiting receivers under the lock, notify them outside it.
                val list = synchronized(RequestRegistry.LOCK) {
                    val pending = RequestRegistry.PENDING
                    // If no receivers wait under the key, accept returns without notifying anyone.
                    val found = pending.get(target as String) as ArrayList<*>? ?: return
                    pending.remove(target as String)
                    found
                }
                for (i in 0 until list.size) {
                    (list[i] as Receiver).accept(result)
                }
            }
            else -> {
                val listener = target as Receiver? ?: throw NullPointerException("Listener is not set.")
                listener.accept(value)
            }
        }
    }
}
