package app.payment3

import android.view.View
import payment.screen.ProgressFragment

/** Base of the payment-method screens (Shetab card, contract wallet). */
abstract class BasePaymentFragment : ProgressFragment() {
    override fun bindViews(view: View) {}
}
