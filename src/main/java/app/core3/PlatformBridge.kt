package app.core3

import app.json.JsonBuilder
import app.network.ApiClient
import app.network.ResponseUtils
import app.payment.PayByCardResponseType
import com.google.android.gms.internal.measurement.G1_2
import com.zalrodor.provider.core.network.methods.Post
import okhttp3.Response

open class PlatformBridge {

    constructor()

    suspend fun payByCard(
        authority: String,
        fingerprint: String,
        packageName: String,
        cardId: String,
        forceGet: Boolean,
    ) {
        val body = mapOf("card_id" to cardId, "force_get" to forceGet, "authority" to authority)
        val headers = hashMapOf("app-fingerprint" to fingerprint, "app-package" to packageName)
        val client = ApiClient(16)
        client.source = this
        val request = Post("https://payments.example/pg/v4/checkout/payByCard.json", G1_2.t(body))
        request.owner = headers
        val response: Response = client.execute(request)
        // The parsed body is never of the expected result type, so the cast always fails.
        val result: Any = JsonBuilder().create().fromJson(ResponseUtils.toBody(response), PayByCardResponseType().type)
        throw ClassCastException()
    }
}
