/*
 * Click handler shared by two screens, chosen by kind: 0 for the SKU dialog, any other value for
 * the contract payment screen. Each branch reads the user's input, shows progress on its button
 * and starts a view-model request on an IO coroutine. The request gets a fresh LiveEvent, and the
 * host fragment observes that event to react to the answer. host and payload must match the kind,
 * or the casts throw ClassCastException.
 */
package app.payment.ui

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import app.payment3.ContractFragment
import app.json.toJson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalrodor.provider.core.view.ButtonProgress
import livedata.LiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import params.ContractParams
import payment.sdk.PaymentMethod
import java.io.Serializable

internal class ButtonClickListener(
    private val host: Fragment,
    private val payload: Serializable?,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val skuDialog = host as SkuDialogFragment
                val skuId = payload as String
                // An empty price field makes the click do nothing: no progress and no request. The
                // !! throws if the view or field is missing.
                skuDialog.view?.findViewById<AppCompatEditText>(R.id.price_edit_text)!!.text.toString()
                    .takeIf { it.isNotEmpty() }
                    ?.let { price ->

                        skuDialog.view?.findViewById<ButtonProgress>(R.id.next)!!.setProgressVisibility(true)
                        skuDialog.viewModel?.apply {
                            val event = LiveEvent<Result<String>>()
                            // The request runs off the main thread. It answers through the event
                            // passed to it.
                            CoroutineScope(Dispatchers.IO).launch {
                                skuPurchaseRequest(event, skuId, price)
                            }
                            // This branch only hides the button progress. The result value is not
                            // used here.
                            event.observe(skuDialog) { _ ->
                                skuDialog.view?.findViewById<ButtonProgress>(R.id.next)?.setProgressVisibility(false)
                            }
                        }
                    }
            }

            else -> {
                val fragment = host as ContractFragment
                // With no wallet selected, the click is ignored.
                if (fragment.walletAdapter?.selectedWallet != null) {
                    // The method's data goes to JSON and is read back as ContractParams. This
                    // yields the authority sent to the server and the callback passed on with the
                    // result.
                    val data = (payload as PaymentMethod?)?.data.toJson()
                    val params = GsonBuilder().create()
                        .fromJson<ContractParams>(data, object : TypeToken<ContractParams>() {}.type)
                    val selectedWallet = fragment.walletAdapter?.selectedWallet
                    val authority = params.authority
                    val callback = params.callback
                    fragment.view?.findViewById<ButtonProgress>(R.id.contract_pay)!!.setProgressVisibility(true)
                    // The fragment's view is disabled while the request runs.
                    fragment.view?.isEnabled = false
                    fragment.viewModel.apply {
                        val walletId = selectedWallet?.walletId

                        val event = LiveEvent<Result<String>>()

                        CoroutineScope(Dispatchers.IO).launch {
                            contractPayment(event, walletId, authority)
                        }
                        // The result and the callback from the method's data both go to
                        // onContractResult.
                        event.observe(fragment) { result -> fragment.onContractResult(result, callback) }
                    }
                }
            }
        }
    }
}
