package app.registration

import com.zalrodor.provider.core.ZalroDorCoreProvider
import kotlinx.coroutines.CancellationException

/**
 * A coroutine block that initiates a payment request using the payment client.
 *
 * This task builds a hash via [PaymentViewModel2.buildAppHash], reads the package name
 * from [ZalroDorCoreProvider] and calls [PaymentViewModel2.client]'s `payByCard`
 * with the appropriate parameters. On success it posts `null` (no error); on failure it posts
 * the thrown exception via [PaymentViewModel2.cache].
 *
 * @param viewModel The parent [PaymentViewModel2] providing the client and cache.
 * @param authority The payment's authority, forwarded to the payByCard call in [run].
 */
internal class PaymentRequestTask(
    private val viewModel: PaymentViewModel2,
    private val authority: String
) {
    suspend fun run() {
        // runCatching wraps the hash, the package lookup and the client call, so a failure in any
        // of them is posted instead of escaping run; a cancellation goes on cancelling.
        val result = runCatching {
            val hash = viewModel.buildAppHash(authority)
            // An unset provider or context gives an empty package name here.
            val pkg  = ZalroDorCoreProvider.contextRef?.get()?.packageName ?: ""
            viewModel.client.payByCard(authority, hash, pkg, cardId = "NEW", forceGet = true)
        }.onFailure { if (it is CancellationException) throw it }
        // null signals success. On failure exceptionOrNull is always non-null, and the exception
        // is rewrapped as a Result.failure.
        if (result.isSuccess) viewModel.cache.postValue(null) else viewModel.cache.postValue(Result.failure(result.exceptionOrNull()!!))
    }
}
