/*
 * The payment server stand-in's card payment for the Shetab screen (payByCard). It takes a payment
 * whose authority the sheet loaded from the server before, sent by an app that names its package and
 * fingerprint. As a billing service does here, it answers unpaid, unless a test sets PaymentServer.paid.
 */
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import server.PaymentServer.Answer
import server.PaymentServer.error

object ShetabRoutes {
    fun install() {
        PaymentServer.route("/pg/v4/checkout/payByCard.json") { call ->
            val body = JsonParser.parseString(call.body).asJsonObject
            val authority = body.get("authority")?.asString
            val loaded = PaymentServer.calls.any { it.path == "/pg/v4/sheet/payment.json" && it.query["authority"] == authority }
            when {
                !loaded -> error(404, "TransactionNotFound", "Payment not found")
                call.headers["app-fingerprint"].isNullOrEmpty() || call.headers["app-package"].isNullOrEmpty() ->
                    error(401, "AppNotVerified", "The app is not verified")
                !PaymentServer.paid -> error(402, "Unpaid", "The payment was not completed: unpaid")
                else -> Answer(200, JsonObject().apply {
                    addProperty("authority", authority)
                    addProperty("card_id", body.get("card_id")?.asString)
                    addProperty("status", "PAID")
                }.toString())
            }
        }
    }
}
