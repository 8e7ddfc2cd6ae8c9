/*
 * Holds one card's pan, mask, optional expiry, bank name and logo.
 */
package app.payment

import model.BaseModel

data class CardBankIssuer(
    val pan: String,
    val mask: String,
    val expMonth: String?,
    val expYear: String?,
    val name: String,
    val logo: String
) : BaseModel(0)
