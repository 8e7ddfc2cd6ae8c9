/*
 * Main payment bottom sheet. bindViews reads the purchase, the receipt flag and an optional
 * contract from the arguments, creates a fragment-scoped ContractViewModel, shows the spinner and
 * requests the contract. It then wires the view model's streams: payment methods, header, method
 * selection and close go to ResultObserver kinds 0 to 3, and the receipt goes to ReceiptObserver.
 * onActivityResult feeds results from other screens back into the same view model. Destroying the
 * sheet also finishes the host activity.
 */
package app.payment.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.registration.ContractViewModel
import app.payment2.MerchantAuthority as Purchase
import contract.Contract
import payment.sdk.PaymentMethod

class PaymentFragment : BaseSheetFragment() {

    /**
     * Null until bindViews runs. Activity results that arrive before that are dropped.
     */
    internal var viewModel: ContractViewModel? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) return
        val contractVM = viewModel ?: return
        // The view model reports loading through this hook, which drives the sheet's spinner.
        contractVM.onResult = { loading -> setLoading(loading) }
        if (data.action == null) return
        when (data.action) {
            // ipg result
            "com.zalrodor.provider.ipg.payment.result",
                // mpg result
            "com.zalrodor.provider.mpg.payment.result",
                // contract result
            "com.zalrodor.provider.contract.payment.result" -> {
                // Not null here, because a null action returned above.
                val actionCode = data.action!!
                val uri = data.data
                contractVM.sendResultToServer(actionCode, uri)
                // Shows the spinner while the result is sent to the server.
                contractVM.onResult?.invoke(true)
            }
            // on sku result
            "ACTION_SKU_AUTHORITY_RETRIEVED" -> {
                contractVM.apply {
                    // Throws if the extra is absent or of another type.
                    val purchase = data.getSerializableExtra("EXTRA_PURCHASE_REQUEST") as Purchase
                    contractRequest(contract, purchase)
                }
            }

            "ACTION_PAYMENT_INVOKE" -> {
                // A missing method is ignored. Otherwise, setting paymentEvent reaches
                // ResultObserver kind 2, which opens the matching payment screen.
                val paymentMethod = data.extras?.getSerializable("EXTRA_PAYMENT_METHOD")
                        as PaymentMethod? ?: return
                contractVM.paymentEvent.value = paymentMethod
            }

            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.finish()
    }

    // instance state is intentionally not saved
    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun getLayoutId(): Int = R.layout.payment_fragment_container

    override fun bindViews(containerLayout: View) {
        // A non-null cast, so a sheet created without this argument throws here.
        val purchase = arguments?.getSerializable("EXTRA_PURCHASE_REQUEST") as Purchase
        // A missing flag counts as false, and the receipt is skipped.
        val shouldShowReceipt = arguments?.getBoolean("EXTRA_SHOW_INVOICE") == true
        // A safe cast, so a missing contract is passed on as null.
        val contract = arguments?.getSerializable("EXTRA_CONTRACT") as? Contract
        // Scoped to this fragment, so the view model lasts as long as the sheet.
        val contractViewModel = ViewModelProvider(this).get(ContractViewModel::class.java)
        viewModel = contractViewModel
        // The spinner stays until ResultObserver kind 0 handles the contract result.
        setLoading(true)
        contractViewModel.apply {
            contractRequest(contract, purchase)

            paymentMethods?.observe(viewLifecycleOwner, ResultObserver(this@PaymentFragment, 0))
        }
        viewModel?.headerEvent?.observe(viewLifecycleOwner, ResultObserver(this@PaymentFragment, 1))
        // Tied to the fragment lifecycle rather than the view's, so the receipt is still delivered
        // after the view is gone, and the observer goes when the fragment is destroyed.
        viewModel?.receiptEvent?.observe(this, ReceiptObserver(this@PaymentFragment, shouldShowReceipt))
        viewModel?.paymentEvent?.observe(viewLifecycleOwner, ResultObserver(this@PaymentFragment, 2))
        // Observed with the fragment's lifecycle, and any value dismisses the sheet.
        viewModel?.closeEvent?.observe(this, ResultObserver(this@PaymentFragment, 3))
    }
}
