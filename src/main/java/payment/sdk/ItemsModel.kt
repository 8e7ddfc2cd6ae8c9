/*
 * Holds one payment item's data, with Gson names mapping the snake_case JSON keys, and lets manual
 * payment options be appended as extra methods. addPaymentMethod copies a PaymentMenu into a new
 * PaymentMethod marked contract and available. It stamps that method with the item's current
 * authority and extraData, so setExtraData and any authority change must come before the add.
 */
package payment.sdk

import com.google.gson.annotations.SerializedName
import menu.ExtraData
import menu.PaymentMenu
import model.BaseModel
import java.util.Locale

class ItemsModel : BaseModel(0) {
    var description: String = ""
        private set
    var authority: String = "0"
    private var type: String = ""
    @SerializedName(value = "tracing_key")
    var tracingKey: String? = null
        private set
    var extraData: Any? = null
        private set
    @SerializedName(value = "remaining_time")
    var remainingTime: Long = 0L
        private set
    var amount: Long = 0L
        private set

    @SerializedName("payment_methods")
    private var paymentMethods: List<PaymentMethod>? = null
    @SerializedName("merchant_info")
    private var merchantInfo: MerchantInfo? = null

    @SerializedName("is_coupon_active")
    private var hasCoupon: Boolean = false

    fun setExtraData(extraData: ExtraData?) {
        this.extraData = extraData
    }

    fun addPaymentMethod(manualPayment: PaymentMenu) {
        val newPaymentMethod = PaymentMethod()
        newPaymentMethod.title = manualPayment.title
        newPaymentMethod.description = manualPayment.description
        newPaymentMethod.markAsContract()
        newPaymentMethod.authority = authority
        newPaymentMethod.icon = manualPayment.imageUri.toString()
        newPaymentMethod.markAsAvailable()
        newPaymentMethod.data = extraData
        // Built from the filtered list, so each add also drops unavailable USSD entries from the
        // stored list; with no list yet the result has just the new method.
        paymentMethods = (getAvailablePaymentMethods() ?: ArrayList()).let {
            ArrayList(
                it
            ).apply {
                add(newPaymentMethod)
            }
        }
    }

    // Unavailable USSD methods are left out; everything else is kept.
    fun getAvailablePaymentMethods(): ArrayList<PaymentMethod>? {
        // Stays null when paymentMethods is null, letting callers tell a missing list from an
        // empty one.
        var result: ArrayList<PaymentMethod>? = null

        paymentMethods?.let {
            result = ArrayList()
            it.forEach {
                if (!it.isAvailable) {
                    // Both sides are lowercased, so provider "USSD" with status "unavailable" is
                    // skipped, while an available "USSD" method is kept.
                    if (it.providerLowercase.lowercase(Locale.getDefault()) == "ussd") {
                        return@forEach
                    }
                }
                result?.add(it)
            }
        }
        return result
    }
}
