package app.payment.ui

/** The payment answer's "type": payment and contract list payment methods, sku asks for the buyer's info first. */
object ContractOptions {
    const val TYPE_PAYMENT = "payment"
    const val TYPE_CONTRACT = "contract"
    const val TYPE_SKU = "sku"
}
