package payment.screen

import android.view.View

/**
 * Compiling stand-in until issue 7 brings the form's real click handler in from
 * src/pending/java/payment/screen/PaymentClickListener.kt (replace this file with that one).
 */
class PaymentClickListener(private val owner: InfoFormFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {}
}
