package app.json

import com.google.gson.Gson

/** The app's one JSON helper, over Gson. */
private val gson = Gson()

fun <T> String.fromJson(type: Class<T>): T = gson.fromJson(this, type)

fun Any?.toJson(): String = gson.toJson(this)
