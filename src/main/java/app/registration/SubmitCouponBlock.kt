package app.registration

import livedata.LiveEvent
import payment.viewmodel.PaymentViewModel

/**
 * A coroutine block that submits the coupon payment authority request via the payment client.
 *
 * When executed, it calls the client's `fetchAuthority` with the provided payment parameters.
 * On success the authority string is delivered to [callback]; on failure
 * a [Result.failure] wrapping the [Exception] is delivered instead.
 *
 * @param callback Channel to deliver the result (success with the authority
 *   or failure with the thrown exception) back to the caller.
 * @param viewModel The parent [PaymentViewModel] providing the payment client.
 * @param merchantId Merchant identifier.
 * @param amount Payment amount as a string.
 * @param description Transaction description.
 * @param email Payer's email address.
 * @param mobile Payer's mobile number.
 * @param callbackUrl Callback URL passed to the client.
 */
internal class SubmitCouponBlock(
    private val callback: LiveEvent<Result<String>>,
    private val viewModel: PaymentViewModel,
    private val merchantId: String,
    private val amount: String,
    private val description: String,
    private val email: String,
    private val mobile: String,
    private val callbackUrl: String
) {
    /**
     * Each run delivers exactly one Result to callback unless an Error is thrown.
     */
    suspend fun run() {
        try {
            // The values are forwarded unvalidated, so empty strings reach the client as they are.
            val authority = viewModel.client.fetchAuthority(merchantId, amount, description, email, mobile, callbackUrl)
            callback.postValue(Result.success(authority))
        } catch (e: Exception) {
            callback.postValue(Result.failure(e))
        }
    }
}
