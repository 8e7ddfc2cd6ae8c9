package app.registration

import android.net.Uri
import app.coupon.SkuCoupon
import app.network.ApiClient
import app.network.ResponseUtils
import app.viewmodel.BaseViewModel
import com.google.gson.JsonParser
import livedata.LiveEvent
import com.zalrodor.provider.core.network.BaseRequest

/** The coupon dialog's view model: asks the server what a coupon code takes off the SKU. */
class SkuViewModel : BaseViewModel() {

    /** The discount of the last code sent, or the server's error. */
    val discount = LiveEvent<Result<SkuCoupon>>()

    /** Posts the code's discount on [discount], then the code, or the failure, on [event]. */
    suspend fun skuPurchaseRequest(event: LiveEvent<Result<String>>, skuId: String, code: String) {
        val result = runCatching {
            val url = "${ApiClient.baseUrl}/pg/v4/sku/coupon.json?sku=${Uri.encode(skuId)}&code=${Uri.encode(code)}"
            val response = ApiClient(16).execute(BaseRequest(url))
            SkuCoupon(JsonParser.parseString(ResponseUtils.toBody(response)).asJsonObject.get("discount").asLong, code)
        }
        discount.postValue(result)
        event.postValue(result.map { it.code })
    }
}
