package app.payment.ui

/** The payment answer's "type": A and B list payment methods, C asks for the buyer's info first. */
object ContractOptions {
    const val TYPE_A = "payment"
    const val TYPE_B = "contract"
    const val TYPE_C = "sku"
}
