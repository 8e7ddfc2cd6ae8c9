/*
 * Handles the two clicks of InfoFormFragment, chosen by mode: 0 for the submit button and any
 * other value for the coupon row. Submit checks the four fields in a fixed order, shows a toast
 * for the first required one left empty and stops there. Otherwise it shows the loading state,
 * hides the keyboard and passes the field texts to the view model, observing the result with
 * PaymentObserver mode 1. The coupon click opens SkuDialogFragment and routes its selection to
 * PaymentObserver mode 0.
 */
package payment.screen

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.commit
import app.payment.ui.SkuDialogFragment

class PaymentClickListener(
    private val owner: InfoFormFragment,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            // Validates the form and submits it.
            0 -> {
                // The checks run in the order name, mobile, email, description, so one tap shows
                // only one toast, for the first missing field.
                if (InfoFormFragment.isRequiredFieldEmpty(owner.view?.findViewById<EditText>(R.id.edt_name)!!)) {
                    Toast.makeText(
                        owner.requireContext(),
                        owner.getString(R.string.za_empty_name),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                if (InfoFormFragment.isRequiredFieldEmpty(owner.view?.findViewById<EditText>(R.id.edt_mobile)!!)) {
                    Toast.makeText(
                        owner.requireContext(),
                        owner.getString(R.string.za_empty_mobile),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                if (InfoFormFragment.isRequiredFieldEmpty(owner.view?.findViewById<EditText>(R.id.edt_email)!!)) {
                    Toast.makeText(
                        owner.requireContext(),
                        owner.getString(R.string.za_empty_email),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                if (InfoFormFragment.isRequiredFieldEmpty(owner.view?.findViewById<EditText>(R.id.edt_description)!!)) {
                    Toast.makeText(
                        owner.requireContext(),
                        owner.getString(R.string.za_empty_description),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // Loading is switched on before the request, and PaymentObserver switches it back
                // off only when the request fails.
                owner.setLoading(true)
                owner.view?.let {
                    val inputMethodManager =
                        owner.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputMethodManager?.hideSoftInputFromWindow(it.windowToken, 0)
                }
                // A missing SKU sends the id "0", and the coupon code is null when no discount has
                // been chosen. The observer is tied to the view lifecycle, so results stop
                // arriving once the view is destroyed.
                owner.viewModel?.submitCouponCode(
                    owner.selectedSku?.skuId ?: "0",
                    owner.view?.findViewById<AppCompatEditText>(R.id.edt_name)!!.text.toString(),
                    owner.view?.findViewById<AppCompatEditText>(R.id.edt_mobile)!!.text.toString(),
                    owner.view?.findViewById<AppCompatEditText>(R.id.edt_email)!!.text.toString(),
                    owner.view?.findViewById<AppCompatEditText>(R.id.edt_description)!!.text.toString(),
                    owner.discountResult?.code,
                )?.observe(owner.viewLifecycleOwner, PaymentObserver(owner, 1))
            }
            // Opens the SKU dialog.
            else -> {
                val bundle = Bundle().apply {
                    putString("EXTRA_SKU_ID", owner.selectedSku?.skuId)
                }
                val dialogFragment = SkuDialogFragment().apply {
                    arguments = bundle
                }
                val fragmentManager = owner.childFragmentManager
                // allowStateLoss lets the dialog be added even after the fragment's state has been
                // saved. The cost is that this add can be lost if the state is later restored.
                fragmentManager.commit(allowStateLoss = true) {
                    add(dialogFragment, SkuDialogFragment::class.java.name)
                }
                // commit only schedules the transaction, so this callback is in place before the
                // dialog can deliver a selection.
                dialogFragment.onSkuSelected = PaymentObserver(owner, 0)
            }
        }
    }
}
