package broadcast

import android.content.Intent
import payment.screen.ProgressFragment
import results.ResultCallback

/** Hands an intent to a screen's result listener (its RetryAction), which passes it to the sheet's fragments. */
object IntentDispatcher {
    fun send(screen: ProgressFragment?, intent: Intent) {
        (screen?.retryHolder?.listener as? ResultCallback)?.onResult(intent)
    }
}
