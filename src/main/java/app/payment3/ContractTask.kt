package app.payment3

import kotlinx.coroutines.CoroutineScope

/** The contract payment's hand-over, run on the main dispatcher: sends the result uri back to the sheet. */
class ContractTask(
    private val resultUri: String,
    private val host: ContractFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PaymentResultBroadcaster(resultUri, host).send()
    }
}
