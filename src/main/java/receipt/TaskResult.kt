package receipt

/** A payment's result: the receipt (the server's payment result as JSON). */
class TaskResult(private val receipt: String?) {
    fun receipt(): String? = receipt
}
