/*
 * Handles one channel method call by reading authority, darkMode and zpToken from the call
 * arguments, storing a payment config and a listener holder in PaymentGlobals, and starting
 * LauncherActivity with those values as intent extras. The call is answered with success(null)
 * right after the launch.
 */
package app.callback

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import app.emtiyaz.MainActivity
import channel.CallHandler
import channel.ChannelCall
import channel.ChannelResult
import com.zalrodor.LauncherActivity
import contract.Contract
import fonts.FontLoader
import app.zalrodor.ZalrodorTask
import app.listener.ListenerHolder
import app.payment2.MerchantAuthority
import payment.PaymentGlobals

// Dispatches to one of several callbacks; [type] selects the branch and [target] is its receiver.
@Suppress("unused")
class CallbackDispatcher(@JvmField val type: Int, @JvmField val target: Any?) : CallHandler {

	override fun onMethodCall(call: ChannelCall, result: ChannelResult) {
		// The cast runs before the method name is checked, so a non-MainActivity target throws for
		// every call.
		val mainActivity=target as MainActivity
		// Only this method name is acted on; other calls are answered as not implemented.
		if (call.method == "zalrodorMPG") {
			val authority = (call.arguments as Map<String, Any>)["authority"] as String?
			val darkMode = (call.arguments as Map<String, Any>)["darkMode"] as Boolean
			val token = (call.arguments as Map<String, Any>)["zpToken"] as String
			// A missing or null authority throws NullPointerException here, and the call gets no
			// result.
			val merchantAuthority = MerchantAuthority(authority!!)
			val contract = Contract(token)
			synchronized(FontLoader::class.java) {
				mainActivity.application
			}
			// PaymentGlobals is written before startActivity, and every matching call overwrites
			// both fields.
			PaymentGlobals.config = mainActivity.paymentConfig
			// For example, darkMode true gives MODE_NIGHT_YES, which is sent as EXTRA_NIGHT_MODE.
			val nightMode = if (darkMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
			val zalrodorTask = ZalrodorTask(19)
			PaymentGlobals.listenerHolder = ListenerHolder(25, false)
				.apply {
					task = zalrodorTask
				}
			val bundle =
				Bundle().apply {
					putInt("EXTRA_NIGHT_MODE", nightMode)
					putBoolean("EXTRA_SHOW_INVOICE", true)
					putSerializable("EXTRA_PURCHASE_REQUEST", merchantAuthority)
					putSerializable("EXTRA_CONTRACT", contract)
				}
			Intent(
				mainActivity,
				LauncherActivity::class.java
			).apply {
				addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
				action = Intent.ACTION_MAIN
				addCategory(Intent.CATEGORY_LAUNCHER)
				putExtras(bundle)
				mainActivity.startActivity(this)
			}
			LauncherActivity.Companion
			// This reply only reports that the activity was started.
			result.success(null)
			return
		}
		result.notImplemented()
	}
}
