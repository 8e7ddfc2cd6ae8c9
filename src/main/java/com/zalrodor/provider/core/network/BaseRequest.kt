package com.zalrodor.provider.core.network

import okhttp3.Headers
import okhttp3.Request

/** A request to the payment server: its url and headers; subclasses add the method and body. */
open class BaseRequest(val url: String) {

    var headers: Map<String, String> = emptyMap()

    open fun createRequest(): Request = Request.Builder().url(url).headers(Headers.of(headers)).build()
}
