/*
 * Carries one payment's token, id, amount, description, merchant, provider, secret and issuer
 * list, with Gson annotations mapping two fields to JSON keys. equals and hashCode use the same
 * seven fields, so equal payments hash alike, while toString hides both secrets.
 */
package app.payment

import model.BaseModel

class PaymentDetails : BaseModel(0) {
    /**
     * equals and hashCode read this, and id and description, so both throw if any of these was
     * never set.
     */
    lateinit var token: String
    lateinit var id: String
    var amount: Long = 0
    lateinit var description: String

    var merchant: Merchant? = null
    var psp: PspInfo? = null

    /**
     * Filled from the JSON key remaining_time and stays 0 when not set.
     */
    @com.google.gson.annotations.SerializedName("remaining_time")
    var remainingTime = 0

    @com.google.gson.annotations.SerializedName("secret")
    var secretKey: String? = null

    var cardBankIssuers: List<CardBankIssuer>? = null

    /** Equality ignores remainingTime and cardBankIssuers, as hashCode does. */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentDetails) return false
        if (token != other.token) return false
        if (id != other.id) return false
        if (amount != other.amount) return false
        if (description != other.description) return false
        if (secretKey != other.secretKey) return false
        if (merchant != other.merchant) return false
        if (psp != other.psp) return false
        return true
    }

    /**
     * Folds the seven fields with the usual multiply-by-31 step, in the same order equals compares
     * them.
     */
    override fun hashCode(): Int {
        var result = token.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + description.hashCode()
        // Null merchant, psp or secretKey hash to 0 rather than throwing.
        result = 31 * result + merchant.hashCode()
        result = 31 * result + psp.hashCode()
        result = 31 * result + secretKey.hashCode()
        return result
    }

    override fun toString(): String {
        // secretKey and token are masked, so a logged payment shows neither.
        return "PaymentDetails(token=***, id=$id, amount=$amount, description=$description, merchant=$merchant, psp=$psp, secretKey=***)"
    }
}
