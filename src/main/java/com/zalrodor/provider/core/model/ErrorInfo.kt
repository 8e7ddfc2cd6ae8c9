package com.zalrodor.provider.core.model

/** An error that a screen shows: the server's message and code. */
class ErrorInfo(val message: String? = null, val code: String? = null)
