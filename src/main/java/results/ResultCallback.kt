package results

/** Receives one result object. */
interface ResultCallback {
    fun onResult(obj: Any?)
}
