/*
 * Receives the two asynchronous results of InfoFormFragment, chosen by mode. Mode 0 takes the
 * discount picked in the SKU dialog, rewrites the price in the PaymentHeaderFragment found by tag,
 * and stores the discount on the owner for the next submit. Any other mode takes the submit
 * Result. On success it wraps the returned authority string in an intent handed to RetryAction; on
 * failure it shows the parsed error message and turns loading off.
 */
package payment.screen

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import app.common.setViewVisibility
import app.error.ErrorParser
import app.payment2.MerchantAuthority as PurchaseRequest
import app.channel2.ChannelBase.Companion.formatCount as formatPrice
import app.coupon.SkuCoupon as DiscountResult
import webview.RetryAction

class PaymentObserver(
    private val owner: InfoFormFragment,
    private val mode: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (mode) {
            // Discount chosen in the SKU dialog.
            0 -> {
                val resultDiscount = value as DiscountResult?
                val headerFragment = owner.fragmentManager
                    ?.findFragmentByTag("PaymentHeaderFragment")
                            as PaymentHeaderFragment?
                headerFragment?.apply {
                    val discountPrice = resultDiscount?.discount
                    val amount = arguments?.getLong("EXTRA_AMOUNT")
                    val currency = getString(R.string.zp_sdk_toman)
                    // With no discount, the full amount is shown again and the discount view gets
                    // the opposite visibility flag from the discounted case.
                    if (discountPrice == null) {
                        txtDiscount.setViewVisibility(true)
                        txtAmount.text = arguments?.getLong("EXTRA_AMOUNT")
                            ?.formatPrice(currency)
                        return@apply
                    }
                    // Example: an amount of 50000 with a discount of 10000 shows 50000 struck
                    // through (without the currency) and 40000 with the currency as the new
                    // amount.
                    val finalAmount = amount?.minus(discountPrice )
                    txtDiscount.text = amount?.formatPrice()
                    txtDiscount.paintFlags = txtDiscount.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    txtDiscount.setViewVisibility(false)
                    txtAmount.text = finalAmount?.formatPrice(currency)
                }
                // The discount is stored even when null, so choosing no discount clears any
                // earlier code before the next submit.
                owner.discountResult = resultDiscount
                owner.view?.findViewById<View>(R.id.coupon_layout)!!
                    .setViewVisibility(true)
            }
            // Result of the form submission.
            else -> {
                val result = value as Result<*>
                owner.apply {
                    val exception = result.exceptionOrNull()
                    if (exception == null) {
                        val authority = result.getOrNull() as String
                        val intent = Intent("ACTION_SKU_AUTHORITY_RETRIEVED").apply {
                            putExtra("EXTRA_PURCHASE_REQUEST", PurchaseRequest(authority))
                        }
                        RetryAction(6, owner).onResult(intent)
                    } else {
                        val errorParser = ErrorParser(7)
                        errorParser.parse(exception)
                        Toast.makeText(context, errorParser.message as String, Toast.LENGTH_LONG)
                            .show()
                        setLoading(false)
                    }
                }
            }
        }
    }
}
