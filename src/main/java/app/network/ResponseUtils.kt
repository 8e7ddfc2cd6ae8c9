package app.network

import okhttp3.Response

object ResponseUtils {
    /** The answer's body text; an unsuccessful answer throws with that text (the server's error, as ErrorParser reads it). */
    fun toBody(response: Response): String {
        val body = response.body()?.string().orEmpty()
        if (!response.isSuccessful) throw IllegalStateException(body)
        return body
    }
}
