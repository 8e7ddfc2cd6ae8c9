package app.payment.adapter

/** app.registration.PaymentViewModel's state holder; the kind and flag are kept as given. */
class TaggedAdapter(val kind: Int, val flag: Boolean)
