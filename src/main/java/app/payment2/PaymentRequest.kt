package app.payment2

import com.google.gson.annotations.SerializedName as JsonField
import org.json.JSONObject

internal class PaymentRequest : JsonRequest()
{
    @field:JsonField("MerchantID")
    private var merchantID: String? = null

    @field:JsonField("Amount")
    private var amount: Long = 0

    @field:JsonField("Description")
    private var description: String? = null

    @field:JsonField("Email")
    private var email: String? = null

    @field:JsonField("Mobile")
    private var mobile: String? = null

    @field:JsonField("CallbackURL")
    private var callbackURL: String? = null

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
