/*
 * Holds payment fields under capitalized Gson names but serializes them by hand into JSON with
 * snake_case keys, nesting mobile and email in a metadata object.
 */
package app.payment2

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

internal class PaymentRequest : JsonRequest()
{
    @field:SerializedName("MerchantID")
    private var merchantID: String? = null

    @field:SerializedName("Amount")
    private var amount: Long = 0

    @field:SerializedName("Description")
    private var description: String? = null

    @field:SerializedName("Email")
    private var email: String? = null

    @field:SerializedName("Mobile")
    private var mobile: String? = null

    @field:SerializedName("CallbackURL")
    private var callbackURL: String? = null

    /**
     * Changing a SerializedName does not change these keys. With org.json, a null value removes
     * its key, but a null callbackURL still yields text ending in originUrl=null.
     */
    override fun toSerialize(): String = JSONObject()
        .put("merchant_id", merchantID)
        .put("description", description)
        .put("amount", amount)
        .put("callback_url", "zarinak://result?originUrl=" + callbackURL)
        .put("metadata", JSONObject().put("mobile", mobile).put("email", email))
        .toString()

    companion object {
        private const val CALLBACK_TO_SDK_DEEPLINK = "zarinak://result"
    }
}
