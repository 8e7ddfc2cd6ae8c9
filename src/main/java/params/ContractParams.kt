package params

/** A contract payment method's data: the payment's authority and the callback to report to. */
class ContractParams(val authority: String?, val callback: String?)
