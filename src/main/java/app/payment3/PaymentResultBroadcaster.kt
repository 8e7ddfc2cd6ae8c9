/*
 * Waits 200 ms, then wraps the result URI in a payment-result intent and passes it to RetryAction
 * with the host fragment.
 */
package app.payment3

import webview.RetryAction

import android.content.Intent
import android.net.Uri

import kotlinx.coroutines.delay

class PaymentResultBroadcaster(
    private val resultUri: String,
    private val host: ContractFragment
) {
    /**
     * Must be called from a coroutine, because the delay suspends.
     */
    suspend fun send() {
        delay(200)
        val intent = Intent("com.zalrodor.provider.contract.payment.result", Uri.parse(resultUri))
        RetryAction(6, host).onResult(intent)
    }
}
