/*
 * Posts a card payment request for one card and authority as JSON, identifies the calling app
 * through fingerprint and package headers, and parses the reply.
 */
package app.core3

import app.json.toJson
import app.network.ApiClient
import app.network.ResponseUtils
import app.payment.PayByCardResponseType
import com.google.gson.GsonBuilder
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
        // The fingerprint and package name travel only as headers, while the JSON body carries the
        // card, the authority and the force_get flag.
        val headers = hashMapOf("app-fingerprint" to fingerprint, "app-package" to packageName)
        val client = ApiClient(16)
        // The client is given this bridge as its source before the request runs.
        client.source = this
        val request = Post("${ApiClient.baseUrl}/pg/v4/checkout/payByCard.json", body.toJson())
        request.headers = headers
        val response: Response = client.execute(request)
        // An unsuccessful answer throws in toBody; a successful one is parsed as the payByCard answer.
        val result: Any = GsonBuilder().create().fromJson(ResponseUtils.toBody(response), PayByCardResponseType().type)
    }
}
