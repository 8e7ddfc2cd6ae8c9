/*
 * Sends payment-server requests through OkHttp and suspends the caller until the answer arrives.
 * The constructor sets up the base client for a kind. execute derives a per-call client from that
 * base, with certificate pinning and 30-second timeouts, then enqueues the request and lets
 * TaskCallback resume the coroutine.
 */
package app.network

import callbacks.TaskCallback
import com.zalrodor.provider.core.ZalroDorCoreProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.suspendCancellableCoroutine
import com.zalrodor.provider.core.network.BaseRequest
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.Response

class ApiClient {
    companion object {
        /** The payment server's base address: the setting that tests and the start command point at 127.0.0.1. */
        @JvmField
        var baseUrl: String = "https://payments.example"
    }

    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null
    @JvmField
    var httpClient: Any? = null
    @JvmField
    var source: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        // Only kind 16 creates httpClient. With any other kind, httpClient stays null and
        // execute's cast fails.
        when (kind) {
            16 -> {
                val reference = ZalroDorCoreProvider.contextRef
                if (reference != null) {
                    val context = reference.get()
                }
                httpClient = OkHttpClient()
            }
        }
    }

    suspend fun execute(method: BaseRequest): Response {
        // newBuilder shares the base client's connection pool and dispatcher, which keeps each
        // per-call client cheap.
        val builder = (httpClient as OkHttpClient).newBuilder()
        // Connections to hosts matching the pattern must present one of these pins, while other
        // hosts are not pinned.
        val pinner = CertificatePinner.Builder()
            .add("*.zalrodor.com", "sha256/wSos11wUfwKnbBBbm/lGRRAoJ4tmDEurPxAjj5NGTtI=")
            .add("*.zalrodor.com", "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng=")
            .add("*.zalrodor.com", "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4=")
            .build()
        val call = builder.certificatePinner(pinner)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build()
            .newCall(method.createRequest())
        return suspendCancellableCoroutine<Response> { continuation ->
            call.enqueue(TaskCallback(13, continuation, this, false))
        }
    }
}
