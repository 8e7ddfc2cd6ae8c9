/*
 * Bridges an enqueued OkHttp call to the suspended coroutine in ApiClient.execute: success resumes
 * it with the response, and failure with the IOException.
 */
package callbacks

import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resumeWithException

/** Resumes a suspended call with its response, or with its failure. */
class TaskCallback(
    private val kind: Int,
    private val continuation: CancellableContinuation<Response>,
    private val client: Any?,
    private val cancelled: Boolean
) : Callback {
    /**
     * If the coroutine was already cancelled, the response is closed rather than handed on.
     */
    override fun onResponse(call: Call, response: Response) = continuation.resume(response) { response.close() }

    override fun onFailure(call: Call, e: IOException) = continuation.resumeWithException(e)
}
