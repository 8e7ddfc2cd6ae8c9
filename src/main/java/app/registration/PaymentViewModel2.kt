package app.registration

import app.viewmodel.BaseViewModel
import app.core3.PlatformBridge
import app.lifecycle.SingleLiveEvent
import com.zalrodor.provider.core.ZalroDorCoreProvider
import java.math.BigInteger
import java.security.MessageDigest

/**
 * ViewModel that handles payment request logic using the ZalroDor payment SDK.
 *
 * Exposes a [SingleLiveEvent] containing either success (null) or a [Result.failure]
 * with the encountered exception. The payment flow uses a locally-built hash, built
 * via [buildAppHash], and the application package name from [ZalroDorCoreProvider].
 */
class PaymentViewModel2 : BaseViewModel() {

    val client = PlatformBridge()

    /**
     * A null value means success, and a non-null value carries a failure.
     */
    val cache: SingleLiveEvent<Result<Any?>?> = SingleLiveEvent()

    /** The outcome of [requestPayment]: [cache]. */
    val paymentResult get() = cache

    /** Requests the card payment of [authority] ([PaymentRequestTask]); the outcome comes on [paymentResult]. */
    suspend fun requestPayment(authority: String) = PaymentRequestTask(this, authority).run()

    /**
     * Builds a zero-padded MD5 hex hash of the provided [authority], a fixed marker string
     * and the application package name.
     */
    fun buildAppHash(authority: String): String {
        // A null provider or context puts the literal text "null" into the hash input instead of a
        // package name.
        val raw = "$authority-app.zalrodor-${ZalroDorCoreProvider.contextRef?.get()?.packageName}"
        val digest = MessageDigest.getInstance("MD5").digest(raw.toByteArray())
        // Signum 1 keeps the value positive, and toString(16) drops leading zeros, so padding
        // restores the 32 hex digits of the 16-byte digest. For example, a digest starting 0x0a
        // would otherwise yield 31 characters.
        return BigInteger(1, digest).toString(16).padStart(32, '0')
    }
}
