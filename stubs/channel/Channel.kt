/*
 * Stand-in for the host engine's method-channel API, which no registry serves: a method call (its
 * name and arguments), the handler it goes to, and the result the handler may answer on. Only the
 * members the app calls.
 */
package channel

class ChannelCall(@JvmField val method: String, @JvmField val arguments: Any?)

interface ChannelResult {
    fun success(result: Any?)
    fun notImplemented()
}

interface CallHandler {
    fun onMethodCall(call: ChannelCall, result: ChannelResult)
}
