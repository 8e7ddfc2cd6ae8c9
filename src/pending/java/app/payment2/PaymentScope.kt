package app.payment2

public enum class PaymentScope {
    ALL,
    SHETAB,
    CONTRACT;

    val lowerName: String
        get() = name.lowercase()
}
