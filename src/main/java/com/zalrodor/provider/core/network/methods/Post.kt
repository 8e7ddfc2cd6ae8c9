/*
 * Turns the request built by BaseRequest into a POST whose body is the given string sent as UTF-8
 * JSON; newBuilder keeps the url and headers already set.
 */
package com.zalrodor.provider.core.network.methods

import com.zalrodor.provider.core.network.BaseRequest
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

class Post(url: String, private val body: String) : BaseRequest(url = url) {
    override fun createRequest(): Request {
        val request = super.createRequest()
        val mediaType: MediaType? = MediaType.parse("application/json; charset=utf-8")
        val requestBody: RequestBody = RequestBody.create(mediaType, body)
        return request.newBuilder()
            .method("POST", requestBody)
            .build()
    }
}
