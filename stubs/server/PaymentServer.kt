/*
 * Stand-in for the payment (billing) server that the app talks to. It is a small HTTP server on
 * 127.0.0.1 in the same JVM, with no real bank behind it: it answers the app's requests from what it
 * was sent before. Every payment completion answers unpaid; only code among the tests may set
 * [paid]. Each group of requests registers its handlers with [route].
 */
package server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

object PaymentServer {

    /** A request as a handler sees it: the path, the query parameters, the body and the headers (lower-case names). */
    class Call(val path: String, val query: Map<String, String>, val body: String, val headers: Map<String, String> = emptyMap())

    /** An answer: the HTTP status and a JSON body, or the [bytes] of another content [type]. */
    class Answer(val status: Int, val body: String, val bytes: ByteArray = body.toByteArray(),
                 val type: String = "application/json; charset=utf-8")

    /** False: payments end unpaid. Only tests may set it. */
    @JvmField
    @Volatile
    var paid = false

    /** Every call received, oldest first. */
    @JvmField
    val calls = java.util.concurrent.CopyOnWriteArrayList<Call>()

    private val routes = ConcurrentHashMap<String, (Call) -> Answer>()
    private var server: HttpServer? = null

    fun route(path: String, handler: (Call) -> Answer) {
        routes[path] = handler
    }

    /** The server's error answer: its [message] and [code]. */
    fun error(status: Int, code: String, message: String) =
        Answer(status, JsonObject().apply { addProperty("message", message); addProperty("code", code) }.toString())

    /** The answer for [what] the server does not know. */
    fun unknown(what: String) = error(404, "NotFound", "Unknown $what")

    /** Starts the server once, on a free port of 127.0.0.1, and returns its base address. */
    @Synchronized
    fun start(): String {
        FormRoutes.install()
        ShetabRoutes.install()
        ContractRoutes.install()
        GatewayRoutes.install()
        SheetRoutes.install()
        MpgRoutes.install()
        ResultRoutes.install()
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also { s ->
            s.createContext("/") { exchange ->
                val path = exchange.requestURI.path
                val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
                    .associate { p -> p.substringBefore('=').decode() to p.substringAfter('=', "").decode() }
                val call = Call(path, query, exchange.requestBody.readBytes().decodeToString(),
                    exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() })
                calls.add(call)
                val answer = routes[path]?.invoke(call) ?: unknown(path)
                val bytes = answer.bytes
                exchange.responseHeaders.add("Content-Type", answer.type)
                exchange.sendResponseHeaders(answer.status, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            s.start()
            server = s
        }
        return "http://127.0.0.1:${running.address.port}"
    }

    private fun String.decode() = URLDecoder.decode(this, "UTF-8")
}
