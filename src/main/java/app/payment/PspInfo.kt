package app.payment

/** The payment service provider that handles a card payment. */
class PspInfo(val logo: String? = null)
