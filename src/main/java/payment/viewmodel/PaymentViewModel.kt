package payment.viewmodel

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.json.fromJson
import app.network.ApiClient
import app.network.ResponseUtils
import app.payment2.PaymentRequest
import app.registration.SubmitCouponBlock
import app.viewmodel.BaseViewModel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalrodor.provider.core.network.methods.Post
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import livedata.LiveEvent
import payment.sdk.SkuModel

/**
 * The info form's view model. The form's SKU comes from the fragment's arguments, which the
 * fragment's default factory hands in as [state].
 */
class PaymentViewModel(private val state: SavedStateHandle) : BaseViewModel() {

    /** SubmitCouponBlock reaches the server through viewModel.client: this view model. */
    val client get() = this

    /** The coupon code of the submit under way, sent beside the request body. */
    private var couponCode: String? = null

    /**
     * Asks the server for an authority for the SKU at its price with the buyer's details and the
     * coupon code; the authority, or the failure, comes on the returned event.
     */
    fun submitCouponCode(
        skuId: String, name: String, mobile: String, email: String, description: String, couponCode: String?
    ): LiveEvent<Result<String>> {
        this.couponCode = couponCode
        val price = state.get<String>("EXTRA_SERIALIZED_OBJECT")?.fromJson(SkuModel::class.java)?.price ?: 0
        val event = LiveEvent<Result<String>>()
        viewModelScope.launch(Dispatchers.IO) {
            SubmitCouponBlock(event, this@PaymentViewModel, skuId, price.toString(), description, email, mobile, "").run()
        }
        return event
    }

    /** Sends the [PaymentRequest] body and returns the authority that the server issues. */
    suspend fun fetchAuthority(
        merchantId: String, amount: String, description: String, email: String, mobile: String, callbackUrl: String
    ): String {
        val request = JsonObject().apply {
            addProperty("MerchantID", merchantId)
            addProperty("Amount", amount)
            addProperty("Description", description)
            addProperty("Email", email)
            addProperty("Mobile", mobile)
            addProperty("CallbackURL", callbackUrl)
        }.toString().fromJson(PaymentRequest::class.java)
        val coupon = couponCode?.let { "?coupon=" + Uri.encode(it) }.orEmpty()
        val response = ApiClient(16).execute(Post("${ApiClient.baseUrl}/pg/v4/sku/authority.json$coupon", request.toSerialize()))
        return JsonParser.parseString(ResponseUtils.toBody(response)).asJsonObject.get("authority").asString
    }
}
