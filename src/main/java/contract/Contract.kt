package contract

import java.io.Serializable

/** The host's contract: the token the app sends to the payment server with its requests. */
class Contract(val token: String) : Serializable
