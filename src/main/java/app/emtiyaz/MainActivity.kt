package app.emtiyaz

import android.app.Activity
import app.callback.CallbackDispatcher
import channel.CallHandler
import channel.ChannelCall
import channel.ChannelResult

/**
 * The app's host activity: the host's method calls (such as "zalrodorMPG") come to it and go on to
 * the [CallbackDispatcher] it made with itself as target.
 */
class MainActivity : Activity() {

    /** The host's payment settings, handed to the payment as PaymentGlobals.config. */
    var paymentConfig: Any? = null

    private val callHandler: CallHandler = CallbackDispatcher(0, this)

    fun onMethodCall(call: ChannelCall, result: ChannelResult) = callHandler.onMethodCall(call, result)
}
