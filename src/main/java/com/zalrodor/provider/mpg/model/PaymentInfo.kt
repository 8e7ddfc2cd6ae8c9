package com.zalrodor.provider.mpg.model

/** The card entry screen's name for a card payment as the server describes it. */
typealias PaymentInfo = app.payment.PaymentDetails
