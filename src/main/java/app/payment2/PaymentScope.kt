/*
 * Lists payment scopes; lowerName gives the lowercase constant name, so SHETAB becomes shetab.
 */
package app.payment2

public enum class PaymentScope {
    ALL,
    SHETAB,
    CONTRACT;

    fun lowerName(): String = name.lowercase()
}
