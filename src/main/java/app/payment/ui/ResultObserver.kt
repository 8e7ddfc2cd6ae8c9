package app.payment.ui

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import app.common.CommonUtils
import app.payment3.ContractFragment
import app.payment3.ShetabFragment
import app.json.fromJson
import app.payment2.PaymentScope
import app.error.ErrorParser as ErrorMessages
import payment.screen.InfoFormFragment
import payment.screen.ItemListFragment
import payment.screen.PaymentHeaderFragment
import payment.sdk.ItemsModel
import payment.sdk.PaymentMethod

internal class ResultObserver(
    private val host: PaymentFragment,
    private val kind: Int
) : Observer<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any) = when (kind) {
        0 -> onPaymentResult(host, value as Result<Any>)
        1 -> onHeaderResult(host, value as Bundle)
        2 -> onMethodSelected(host, value as PaymentMethod)
        else -> host.dismiss()
    }

    /**
     * Handles the contract request result. On failure it shows the parsed message and chooses how
     * far to close. On success it shows the form for the returned type and, when the default
     * payment method is available, selects it at once.
     */
    private inline fun onPaymentResult(sheet: PaymentFragment, result: Result<Any>) {
        sheet.setLoading(false)
        val e = result.exceptionOrNull()
        if (e != null) {
            val errors = ErrorMessages()
            errors.parse(e)
            Toast.makeText(sheet.context, errors.message, Toast.LENGTH_LONG)
                .show()
            // NOKTransaction and OauthAccessDenied leave the sheet open. TransactionInvalidSession
            // closes only the sheet. Any other code finishes the whole activity.
            when (errors.code) {
                "NOKTransaction", "OauthAccessDenied" -> {
                    sheet.setLoading(false)
                    return
                }

                "TransactionInvalidSession" -> {
                    sheet.dismiss()
                    return
                }

                else -> sheet.activity?.finish()
            }
            return
        }
        result.getOrThrow().run {
            this as Bundle
            // A missing type becomes the empty string, which throws like any unknown type.
            val fragment = when (getString("type") ?: "") {
                ContractOptions.TYPE_PAYMENT, ContractOptions.TYPE_CONTRACT -> ItemListFragment()
                ContractOptions.TYPE_SKU -> InfoFormFragment()
                else -> throw IllegalStateException()
            }

            // The response bundle itself becomes the form's arguments.
            fragment.arguments = this
            CommonUtils.addFragmentToContainer(sheet.childFragmentManager, R.id.contract_sheet_container, fragment, false)

            val items = getString("EXTRA_SERIALIZED_OBJECT")
                ?.fromJson(ItemsModel::class.java)
                ?.getAvailablePaymentMethods()

            val selectedMethod = getString("EXTRA_DEFAULT_PAYMENT_METHOD")

            // With no serialized items, no method is chosen automatically and the user picks one.
            if (items == null) return

            // The match is on the lowercase provider name and availability. For example, if the
            // default names a provider whose method is marked unavailable, nothing is selected.
            val availableMethod = items.firstOrNull { it.providerLowercase == selectedMethod && it.isAvailable }

            val paymentMethod = availableMethod ?: return
            val contractVM = sheet.viewModel ?: return
            // Setting paymentEvent reaches kind 2 of this observer, which opens the chosen
            // method's screen.
            contractVM.paymentEvent.value = paymentMethod
        }
    }

    private inline fun onHeaderResult(sheet: PaymentFragment, bundle: Bundle) {
        // An existing header is reused, and only its authority is rebound. Otherwise a new header
        // gets the whole bundle.
        val fragment = sheet.childFragmentManager.findFragmentByTag("PaymentHeaderFragment")
        if (fragment != null)
            (fragment as PaymentHeaderFragment).bindAuthority(bundle.getString("EXTRA_AUTHORITY"))
        else {
            val headerFragment = PaymentHeaderFragment()
            headerFragment.arguments = bundle
            CommonUtils.addFragmentToContainer(sheet.childFragmentManager, R.id.contract_header_container, headerFragment, false)
        }
    }

    private inline fun onMethodSelected(sheet: PaymentFragment, method: PaymentMethod) {
        // Written into the sheet's own arguments bundle, which is then handed as is to the
        // method's screen.
        sheet.arguments?.putString("EXTRA_SERIALIZED_OBJECT", method.toSerialize())
        val provider = method.providerLowercase
        val args = sheet.arguments
        // Only the SHETAB and CONTRACT providers have screens. Any other provider throws
        // IllegalStateException.
        val paymentFragment = when (provider) {
            PaymentScope.SHETAB.lowerName() -> ShetabFragment()
            PaymentScope.CONTRACT.lowerName() -> ContractFragment()
            else -> throw IllegalStateException()
        }
        paymentFragment.arguments = args
        CommonUtils.addFragmentToContainer(
            sheet.childFragmentManager,
            R.id.contract_sheet_container,
            paymentFragment,
            true
        )
    }
}
