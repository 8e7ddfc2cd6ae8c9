/*
 * Describes one payment option, starting as unavailable with an empty provider; markAsContract and
 * markAsAvailable are the only code here that changes either.
 */
package payment.sdk

import model.BaseModel
import java.io.Serializable
import java.util.Locale

class PaymentMethod : BaseModel(0), Serializable {
    var title: String = ""
    var description: String = ""
    var icon: String? = "https://cdn.payments.example/sdk/assets/images/logo.png"
    private var provider: String = ""
    val providerLowercase: String
        get() = provider.lowercase(Locale.getDefault())
    private var status: String = "unavailable"
    val isAvailable: Boolean
        get() = status == "available"
    var authority: String = ""
    var data: Any? = null
    fun markAsContract() {
        this.provider = "contract"
    }
    fun markAsAvailable() {
        this.status = "available"
    }
}
