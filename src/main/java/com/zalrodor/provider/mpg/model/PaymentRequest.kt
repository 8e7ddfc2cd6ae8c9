package com.zalrodor.provider.mpg.model

/** The card details sent to pay the payment of [token]. */
class PaymentRequest(val token: String) {
    var pin = ""
    var cvv2 = ""
    var pan = ""
    var expireMonth = ""
    var expireYear = ""
}
