package app.error

import com.google.gson.JsonParser

/**
 * Reads a payment-server error: the server answers {"message": .., "code": ..}, and the failure
 * carries that body as its message. Any other failure keeps its own message and has no code.
 */
class ErrorParser @JvmOverloads constructor(val kind: Int = 0) {
    var message: String? = null
    var code: String? = null

    fun parse(e: Throwable) {
        message = e.message ?: e.toString()
        val body = runCatching { JsonParser.parseString(e.message).asJsonObject }.getOrNull() ?: return
        message = body.get("message")?.asString ?: message
        code = body.get("code")?.asString
    }
}
