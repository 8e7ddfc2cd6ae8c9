package payment

import app.listener.ListenerHolder

/** What the host's "zalrodorMPG" command hands to the payment: its config and its receipt listener. */
object PaymentGlobals {
    @Volatile
    var config: Any? = null

    @Volatile
    var listenerHolder: ListenerHolder? = null
}
