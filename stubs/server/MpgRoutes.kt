/*
 * Stand-in for the card payment (MPG) part of the payment server, with no bank behind it. It issues
 * payment uris ([MpgRoutes.issue]), serves the payment info for a uri it issued and a plain PSP logo,
 * takes OTP requests for a card and answers pay: unpaid, unless a test sets PaymentServer.paid.
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import server.PaymentServer.error
import server.PaymentServer.unknown
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

object MpgRoutes {

    private class Payment(val merchant: String, val amount: Long, val seconds: Int)

    private val gson = Gson()
    private val payments = ConcurrentHashMap<String, Payment>()

    /** Registers a payment to [merchant] of [amount] that may be paid for [seconds]; returns its payment uri. */
    fun issue(merchant: String, amount: Long, seconds: Int): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        payments[token] = Payment(merchant, amount, seconds)
        return "${PaymentServer.start()}/mpg/pay/$token"
    }

    fun install() {
        PaymentServer.route("/mpg/v1/payment") { call ->
            val uri = call.query["uri"].orEmpty()
            // the uri it issued ends in the token; the gateway hands on its own uri with a token parameter
            val token = uri.substringAfter("token=", uri.substringAfterLast('/')).substringBefore('&')
            val payment = payments[token] ?: return@route unknown("payment")
            PaymentServer.Answer(200, gson.toJson(mapOf(
                "token" to token, "id" to token.take(10).uppercase(), "amount" to payment.amount, "description" to "",
                "remaining_time" to payment.seconds, "secret" to token.takeLast(8),
                "merchant" to mapOf("name" to payment.merchant), "psp" to mapOf("logo" to "${PaymentServer.start()}/mpg/v1/psp.png"))))
        }
        PaymentServer.route("/mpg/v1/otp") { call ->
            val body = gson.fromJson(call.body, JsonObject::class.java)
            val token = body["token"]?.asString.orEmpty()
            if (!payments.containsKey(token)) return@route unknown("payment")
            PaymentServer.Answer(200, "{\"sent\":true}")
        }
        PaymentServer.route("/mpg/v1/pay") { call ->
            val body = gson.fromJson(call.body, JsonObject::class.java)
            val token = body["token"]?.asString.orEmpty()
            val payment = payments[token] ?: return@route unknown("payment")
            if (!PaymentServer.paid) return@route error(402, "Unpaid", "The payment was not completed: unpaid")
            val pan = body["pan"]?.asString.orEmpty()
            PaymentServer.Answer(200, gson.toJson(mapOf("result" to
                "${PaymentServer.start()}/mpg/result/$token?status=paid&amount=${payment.amount}&card=${pan.takeLast(4)}")))
        }
        PaymentServer.route("/mpg/v1/psp.png") {
            val logo = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
                .apply { setRGB(0, 0, 48, 48, IntArray(48 * 48) { 0x1E88E5 }, 0, 48) }
            PaymentServer.Answer(200, "", ByteArrayOutputStream().also { ImageIO.write(logo, "png", it) }.toByteArray(), "image/png")
        }
    }
}
