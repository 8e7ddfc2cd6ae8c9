/*
 * The gateway's requests on the payment server stand-in (no real bank behind it). A token is
 * activated once with a card number; after that the server hands the device an access key, and a
 * later call with that key is let through to the payment. Every answer comes from earlier calls.
 */
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object GatewayRoutes {

    /** Activated tokens, with the card number that activated each. */
    private val activated = ConcurrentHashMap<String, String>()

    /** The access key last handed out for each token. */
    private val accessKeys = ConcurrentHashMap<String, String>()

    private const val REJECTED = "{\"message\":\"Invalid token\",\"code\":\"InvalidToken\"}"

    fun install() {
        PaymentServer.route("/mpg/activate") { call ->
            val body = json(call.body)
            val token = body.text("token")
            val pan = body.text("pan")
            if (token.isNullOrEmpty() || pan == null || !pan.matches(Regex("\\d{16}"))) {
                PaymentServer.Answer(400, "{\"message\":\"Invalid card\",\"code\":\"InvalidCard\"}")
            } else {
                activated[token] = pan
                PaymentServer.Answer(200, "{\"state\":\"activated\"}")
            }
        }
        PaymentServer.route("/mpg/pipeline") { call ->
            val body = json(call.body)
            val token = body.text("token")
            val key = token?.let { accessKeys[it] }
            when {
                token.isNullOrEmpty() -> PaymentServer.Answer(400, REJECTED)
                !activated.containsKey(token) -> PaymentServer.Answer(200, "{\"state\":\"first_activation\"}")
                key != null && key == body.text("access_key") -> PaymentServer.Answer(200, "{\"state\":\"token\"}")
                else -> {
                    val newKey = UUID.randomUUID().toString()
                    accessKeys[token] = newKey
                    PaymentServer.Answer(200, "{\"state\":\"need_login\",\"access_key\":\"$newKey\"}")
                }
            }
        }
    }

    private fun json(body: String): JsonObject =
        runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() ?: JsonObject()

    private fun JsonObject.text(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
}
