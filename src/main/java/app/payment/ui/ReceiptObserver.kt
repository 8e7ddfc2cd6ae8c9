/*
 * Reacts to the final payment result. Failures are ignored. On success it hides the spinner, then
 * either finishes the activity or, when a receipt is wanted, shows a PaymentResultFragment built
 * from the result's status, description, amount, transaction id and date.
 */
package app.payment.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import app.common.CommonUtils
import payment.screen.PaymentResultFragment
import payment.sdk.PaymentResult

internal class ReceiptObserver(
    private val host: PaymentFragment,
    private val showReceipt: Boolean
) : Observer<Result<Any>> {
    override fun onChanged(result: Result<Any>) {
        if (result.isFailure) return
        result.getOrThrow().run {
            // Throws ClassCastException if the success value is not a PaymentResult.
            this as PaymentResult
            host.setLoading(false)
            if (!showReceipt)
                host.activity?.finish()
            else {
                val resultFragment = PaymentResultFragment()
                resultFragment.arguments = Bundle().apply {
                    // The result counts as OK only when the status is exactly "OK". Any other
                    // text, such as "ok", shows as a failed receipt.
                    putBoolean("EXTRA_IS_OK_RESULT", status == "OK")
                    putString("EXTRA_NAME_RECEIPT", description)
                    putLong("EXTRA_AMOUNT_RECEIPT", amount)
                    putString("EXTRA_TRANSACTION_RECEIPT", transactionID)
                    putString("EXTRA_DATE_RECEIPT", date)
                }
                CommonUtils.addFragmentToContainer(
                    host.childFragmentManager,
                    R.id.contract_sheet_container,
                    resultFragment,
                    false
                )
            }
        }
    }
}
