/*
 * The payment server stand-in's payment requests for the sheet: it issues authorities for the
 * payments it is given, and answers an authority it issued with the payment it was created with
 * (merchant, amount, description, type, methods), each method with the payment's authority and a
 * contract method with its data (the authority and a callback) where the payment does not give them.
 * An unknown authority, another contract's token or an expired payment answers the server's error
 * with its code.
 */
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import server.PaymentServer.Answer
import server.PaymentServer.error
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object SheetRoutes {

    private class Payment(val body: JsonObject, val token: String?, val expiresAt: Long)

    private val payments = ConcurrentHashMap<String, Payment>()
    private val next = AtomicLong(1000)

    /**
     * Registers a payment (a JSON object with merchant_name, merchant_logo, amount, description,
     * type, payment_methods, ...; optional "authority" to use, "token" of the contract allowed to load it and
     * "remaining_time" in seconds, 900 by default) and returns its new authority.
     */
    fun issue(json: String): String {
        val body = JsonParser.parseString(json).asJsonObject
        val authority = body.remove("authority")?.asString ?: "A%035d".format(next.incrementAndGet())
        val token = body.remove("token")?.asString
        val seconds = body.remove("remaining_time")?.asLong ?: 900
        payments[authority] = Payment(body, token, System.currentTimeMillis() + seconds * 1000)
        return authority
    }

    /** The payment an authority was issued for, or null. */
    fun payment(authority: String?): JsonObject? = authority?.let { payments[it]?.body }

    fun install() {
        PaymentServer.route("/pg/v4/sheet/payment.json") { call ->
            val authority = call.query["authority"]
            val payment = payments[authority]
            val remaining = ((payment?.expiresAt ?: 0) - System.currentTimeMillis()) / 1000
            when {
                payment == null -> error(404, "TransactionNotFound", "Payment not found")
                payment.token != null && call.query["token"] != payment.token ->
                    error(401, "OauthAccessDenied", "Access denied for this contract")
                remaining <= 0 -> error(410, "TransactionInvalidSession", "Payment session expired")
                else -> Answer(200, payment.body.deepCopy().apply {
                    addProperty("authority", authority)
                    addProperty("remaining_time", remaining)
                    get("payment_methods")?.asJsonArray?.map { it.asJsonObject }?.forEach { method ->
                        if (!method.has("authority")) method.addProperty("authority", authority)
                        if (method.get("provider")?.asString == "contract" && !method.has("data")) method.add("data", JsonObject().apply {
                            addProperty("authority", authority)
                            addProperty("callback", "${PaymentServer.start()}/contract/result?Authority=$authority")
                        })
                    }
                }.toString())
            }
        }
    }
}
