package contract

import java.io.Serializable

/**
 * The host's contract: the token the app sends to the payment server with its requests, and the
 * contract merchant that the contract screen's header shows (empty unless the host gives one).
 */
class Contract(val token: String, val merchant: Merchant = Merchant()) : Serializable {
    class Merchant(val title: String? = null, val logo: String? = null) : Serializable
}
