package app.payment

/** The merchant a payment goes to. */
data class Merchant(val name: String = "")
