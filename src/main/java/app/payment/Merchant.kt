package app.payment

/** The merchant a payment goes to. */
class Merchant(val name: String = "")
