package app.payment.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.registration.SkuViewModel
import com.zalrodor.provider.core.view.ButtonProgress
import payment.screen.PaymentHelper

internal class SkuDialogFragment : BaseSheetFragment() {

    var paymentHelper: PaymentHelper? = null

    var viewModel: SkuViewModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing SKU id becomes an empty string and is still sent with the click.
        val skuId = arguments?.getString("EXTRA_SKU_ID") ?: String()

        // Kind 0 selects the SKU price path.
        this.view?.findViewById<ButtonProgress>(R.id.next)!!.setOnClickListener(
            ButtonClickListener(this@SkuDialogFragment, payload = skuId, 0)
        )

    }

    override fun getLayoutId(): Int = R.layout.dialog_sku

    override fun bindViews(containerLayout: View) {
        // bindViews runs inside onCreateView, so viewModel is set before onViewCreated and any
        // click.
        viewModel = ViewModelProvider(this).get(SkuViewModel::class.java)
    }
}
