package com.zalrodor.provider.mpg.model

/** A card payment as the server describes it; [expiration] is the seconds left to pay. */
class PaymentInfo(
    val token: String = "",
    val transactionId: String = "",
    val amount: Long = 0,
    val expiration: Int = 0,
    val keyboardKey: String = "",
    val merchant: Merchant = Merchant(),
    val psp: Psp = Psp(),
) {
    class Merchant(val name: String = "")

    class Psp(val logo: String? = null)
}
