/*
 * Starts a Shetab payment when the pay button is tapped. It first shows progress on the button. If
 * the payment method has an authority, it requests payment on the IO dispatcher and observes
 * paymentResult for the fragment's view lifecycle, hiding the progress when a result arrives.
 */
package app.payment3

import app.click.ActionClickListener
import app.registration.PaymentViewModel2

import android.view.View

import com.zalrodor.provider.R
import com.zalrodor.provider.core.view.ButtonProgress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import payment.sdk.PaymentMethod

class PayClickListener(
    private val fragment: ShetabFragment,
    private val payment: PaymentMethod?,
    private val viewModel: PaymentViewModel2
) : ActionClickListener {

    override fun startPayment(view: View) {
        (fragment.view?.findViewById<ButtonProgress>(R.id.btn_pay) as ButtonProgress)
            .setProgressVisibility(true)

        // With no payment or authority, nothing is requested and the progress stays visible.
        payment?.authority?.also { authority ->
            CoroutineScope(Dispatchers.IO).launch {
                viewModel.requestPayment(authority)
            }

            // The last tap's observer is dropped, so each tap leaves one.
            viewModel.paymentResult.removeObservers(fragment.viewLifecycleOwner)
            viewModel.paymentResult.observe(fragment.viewLifecycleOwner) {
                // The view may be gone when the result arrives, so the lookup is null-safe here.
                fragment.view?.findViewById<ButtonProgress>(R.id.btn_pay)
                    ?.setProgressVisibility(false)
            }
        }
    }
}
