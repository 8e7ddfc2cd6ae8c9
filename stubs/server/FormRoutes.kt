/*
 * The payment server stand-in's info-form requests: it answers a coupon code for a SKU with the
 * discount the code gives (codes are registered with [coupon]; an unknown one answers the server's
 * error), and issues an authority for a submitted payment request body, at its amount less the
 * coupon's discount, keeping the amount and description so that the sheet can load the payment.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import server.PaymentServer.Answer
import server.PaymentServer.unknown
import java.util.concurrent.ConcurrentHashMap

object FormRoutes {

    private val coupons = ConcurrentHashMap<String, Long>()

    /** Registers a coupon code and the amount it takes off. */
    fun coupon(code: String, discount: Long) {
        coupons[code] = discount
    }

    fun install() {
        PaymentServer.route("/pg/v4/sku/coupon.json") { call ->
            val code = call.query["code"].orEmpty()
            val discount = coupons[code] ?: return@route unknown("coupon $code")
            Answer(200, JsonObject().apply { addProperty("discount", discount); addProperty("code", code) }.toString())
        }
        PaymentServer.route("/pg/v4/sku/authority.json") { call ->
            val body = JsonParser.parseString(call.body).asJsonObject
            val code = call.query["coupon"]
            val discount = if (code == null) 0 else coupons[code] ?: return@route unknown("coupon $code")
            val payment = JsonObject().apply {
                addProperty("type", "payment")
                addProperty("amount", body.get("amount").asLong - discount)
                addProperty("description", body.get("description")?.asString)
                add("payment_methods", JsonArray().apply {
                    for (provider in listOf("shetab", "contract")) add(JsonObject().apply {
                        addProperty("title", provider); addProperty("provider", provider); addProperty("status", "available")
                    })
                })
            }
            Answer(200, JsonObject().apply { addProperty("authority", SheetRoutes.issue(payment.toString())) }.toString())
        }
    }
}
