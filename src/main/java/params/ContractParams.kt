package params

/** A contract method's data: the payment's authority and the callback uri that its result goes back with. */
class ContractParams(val authority: String, val callback: String)
