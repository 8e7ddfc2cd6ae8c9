/*
 * Runs the payment sheet's server calls for ContractViewModel. Each method launches its own
 * coroutine on the IO dispatcher, wraps the whole request in runCatching and posts the resulting
 * Result with postValue, which may be called off the main thread. Failures reach observers as
 * failed Results instead of being thrown, and that includes non-2xx answers that
 * ResponseUtils.toBody turns into exceptions. Where a contract exists, its token is what ties each
 * request to that contract.
 */
package app.bridge

import android.net.Uri
import android.os.Bundle
import app.json.fromJson
import app.json.toJson
import app.network.ApiClient
import app.network.ResponseUtils
import app.payment.ui.ContractOptions
import app.payment2.MerchantAuthority
import app.registration.ContractViewModel
import app.registration.WalletArrayResponse
import com.google.gson.Gson
import com.zalrodor.contract.Wallet
import livedata.LiveEvent
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalrodor.provider.core.network.methods.Post
import contract.Contract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.zalrodor.provider.core.network.BaseRequest
import payment.sdk.ItemsModel
import payment.sdk.PaymentResult
import payment.sdk.SkuModel
import payment.PaymentGlobals
import receipt.TaskResult
import tasks.PaymentTask

/** ContractViewModel's payment-server calls, made for its contract. */
class PluginCallbackHandler(val kind: Int, val contract: Contract?) {

    /**
     * Loads the purchase's payment on the IO dispatcher and posts the header bundle on headerEvent
     * and the methods bundle on paymentMethods; a failed request posts its failure there.
     */
    fun contractRequest(viewModel: ContractViewModel, contract: Contract?, purchase: MerchantAuthority) {
        // The scope is tied to no lifecycle, so the request finishes and posts even after the
        // screen has gone.
        CoroutineScope(Dispatchers.IO).launch {
            val result = runCatching {
                // Only a non-null contract adds a token: for a token "a b" this appends
                // "&token=a%20b", and otherwise nothing.
                val token = contract?.let { "&token=" + Uri.encode(it.token) }.orEmpty()
                val request = BaseRequest("${ApiClient.baseUrl}/pg/v4/sheet/payment.json?authority=${purchase.authority}$token")
                val response = ApiClient(16).execute(request)
                val body = ResponseUtils.toBody(response)
                val answer = JsonParser.parseString(body).asJsonObject
                val type = answer.get("type")?.asString
                // The header is posted before the methods bundle is built. A failure after this
                // point leaves the header posted and puts a failed Result on paymentMethods.
                viewModel.headerEvent.postValue(Bundle().apply {
                    // A sku answer is read as SkuModel (price and sku id). Every other type,
                    // payment or contract, is read as ItemsModel.
                    if (type == ContractOptions.TYPE_SKU) {
                        val sku = body.fromJson(SkuModel::class.java)
                        putLong("EXTRA_AMOUNT", sku.price)
                        putString("EXTRA_SKU_ID", sku.skuId)
                        putString("EXTRA_DESCRIPTION", sku.description)
                    } else {
                        val items = body.fromJson(ItemsModel::class.java)
                        putLong("EXTRA_AMOUNT", items.amount)
                        putString("EXTRA_DESCRIPTION", items.description)
                        putString("EXTRA_AUTHORITY", items.authority)
                    }
                    putString("EXTRA_MERCHANT_NAME", answer.get("merchant_name")?.asString)
                    putString("EXTRA_MERCHANT_AVATAR", answer.get("merchant_logo")?.asString)
                })
                // As the block's last expression, this bundle becomes the success value posted
                // below.
                Bundle().apply {
                    putString("type", type)
                    putString("EXTRA_SERIALIZED_OBJECT", body)
                    putString("EXTRA_DEFAULT_PAYMENT_METHOD", answer.get("default_payment_method")?.asString)
                }
            }
            viewModel.paymentMethods.postValue(result)
        }
    }

    /** Posts a provider's result to the server and posts the payment result (or the failure) on receiptEvent. */
    fun sendResult(viewModel: ContractViewModel, action: String, uri: Uri?) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = runCatching {
                val body = JsonObject().apply { addProperty("action", action); addProperty("uri", uri?.toString()) }
                val response = ApiClient(16).execute(Post("${ApiClient.baseUrl}/pg/v4/sheet/result.json", body.toString()))
                // The cast widens the parsed result to Any, so the block yields a Result<Any>.
                ResponseUtils.toBody(response).fromJson(PaymentResult::class.java) as Any
            }
            // The host's receipt listener gets each payment result (not a failure).
            result.onSuccess { PaymentGlobals.listenerHolder?.task?.onTaskFinished(PaymentTask(TaskResult(it.toJson()))) }
            // The host's listener is called before this post, so it hears of a success before the
            // screen does.
            viewModel.receiptEvent.postValue(result)
        }
    }

    /** Loads the contract's wallets (parsed as WalletArrayResponse) and posts the result on event. */
    fun loadContract(event: LiveEvent<Any>) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = runCatching {
                // Without a contract, the token parameter is sent empty.
                val request = BaseRequest("${ApiClient.baseUrl}/pg/v4/contract/wallets.json?token=" + Uri.encode(contract?.token.orEmpty()))
                val response = ApiClient(16).execute(request)
                val body = ResponseUtils.toBody(response)
                // WalletArrayResponse supplies the generic Array<Wallet> type that Gson needs to
                // build the array.
                Gson().fromJson<Array<Wallet>>(body, WalletArrayResponse().type)
            }
            event.postValue(result)
        }
    }

    /** Posts the contract payment (wallet and authority) and posts the server's answer, or its failure, on event. */
    fun contractPayment(event: LiveEvent<Result<String>>, walletId: Int?, authority: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = runCatching {
                val body = JsonObject().apply {
                    // A null token, wallet id or authority is written into the body as a JSON
                    // null, not left out.
                    addProperty("token", contract?.token); addProperty("wallet_id", walletId); addProperty("authority", authority)
                }
                val response = ApiClient(16).execute(Post("${ApiClient.baseUrl}/pg/v4/contract/pay.json", body.toString()))
                // The raw body text, unparsed, is the success value.
                ResponseUtils.toBody(response)
            }
            event.postValue(result)
        }
    }
}
