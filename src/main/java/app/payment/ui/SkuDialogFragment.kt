/*
 * Bottom sheet where a price is entered for a SKU. Its next button sends the SKU request through
 * ButtonClickListener kind 0. A discount result is passed to onSkuSelected and the sheet closes,
 * while an error is shown as a toast. bindViews runs inside onCreateView, so the view model exists
 * by the time onViewCreated observes it.
 */
package app.payment.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.error.ErrorParser
import androidx.lifecycle.ViewModelProvider
import app.registration.SkuViewModel
import com.zalrodor.provider.core.view.ButtonProgress
import payment.screen.PaymentObserver as PaymentHelper

internal class SkuDialogFragment : BaseSheetFragment() {

    /** Gets the discount a coupon code gives (PaymentObserver mode 0). */
    var onSkuSelected: PaymentHelper? = null

    /**
     * Created in bindViews and scoped to this fragment.
     */
    var viewModel: SkuViewModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing SKU id becomes the empty string and is still sent with the request.
        val skuId = arguments?.getString("EXTRA_SKU_ID") ?: String()

        // The view already exists here. The !! throws if the layout has no next button.
        this.view?.findViewById<ButtonProgress>(R.id.next)!!.setOnClickListener(
            ButtonClickListener(this@SkuDialogFragment, payload = skuId, 0)
        )
        // The server's answer to a code: its discount goes to the form, its error is shown.
        viewModel?.discount?.observe(viewLifecycleOwner) { result ->
            result.onSuccess { onSkuSelected?.onChanged(it); dismiss() }.onFailure { e ->
                Toast.makeText(context, ErrorParser().apply { parse(e) }.message, Toast.LENGTH_LONG).show()
            }
        }

    }

    override fun getLayoutId(): Int = R.layout.dialog_sku

    override fun bindViews(containerLayout: View) {
        viewModel = ViewModelProvider(this).get(SkuViewModel::class.java)
    }
}
