package app.payment

/** The payment service provider that handles a card payment. */
data class PspInfo(val logo: String? = null)
