/*
 * The payment server stand-in's result requests: the sheet sends each provider's result (its action
 * and the uri the provider returned) and gets the payment result back. It answers from what it knows
 * of the authority named in the uri's "Authority" parameter: the payment's amount and description, and
 * status "OK" only when the payment is paid (PaymentServer.paid, which only tests set), "NOK"
 * otherwise. The uri's own status is not trusted.
 */
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import server.PaymentServer.Answer
import java.net.URLDecoder
import java.time.LocalDate

object ResultRoutes {

    fun install() {
        PaymentServer.route("/pg/v4/sheet/result.json") { call ->
            val body = JsonParser.parseString(call.body).asJsonObject
            val action = body.get("action")?.takeUnless { it.isJsonNull }?.asString
            val uri = body.get("uri")?.takeUnless { it.isJsonNull }?.asString
            val authority = uri.orEmpty().substringAfter('?', "").split('&')
                .firstOrNull { it.startsWith("Authority=") }?.let { URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val payment = SheetRoutes.payment(authority)
                ?: return@route PaymentServer.error(404, "TransactionNotFound", "Payment not found")
            val paid = PaymentServer.paid
            Answer(200, JsonObject().apply {
                addProperty("authority", authority)
                addProperty("status", if (paid) "OK" else "NOK")
                addProperty("amount", (payment.get("amount") ?: payment.get("price"))?.asLong ?: 0)
                addProperty("description", payment.get("description")?.asString)
                addProperty("provider", action?.substringAfter("provider.")?.substringBefore('.'))
                addProperty("ref_id", if (paid) "%010d".format(PaymentServer.calls.count { it.path == call.path }) else "")
                addProperty("date", LocalDate.now().toString())
                addProperty("message", if (paid) "Paid" else "The payment was not completed: unpaid")
            }.toString())
        }
    }
}
