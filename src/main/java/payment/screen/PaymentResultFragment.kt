/*
 * Shows the outcome of a transaction from two arguments: the success flag picks the text, colour
 * and icon, and the receipt is appended to a label. The close button is handed to
 * ActionClickListener.
 */
package payment.screen

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.action.ActionClickListener
import animation.animateAlpha
import com.zalrodor.provider.core.view.ButtonProgress

class PaymentResultFragment : ProgressFragment() {
    override fun getLayoutId(): Int {
        return R.layout.za_fragment_payment_result;
    }

    override fun bindViews(view: View) {
        val defaultStatusText = getString(R.string.zp_sdk_status_false)
        val defaultStatusColor = requireContext().getColor(R.color.za_red)
        val receipt = arguments?.getString("EXTRA_TRANSACTION_RECEIPT")
        // The failure values are the defaults. Only an explicit true flag switches to the success
        // text, green colour and done icon, so a missing flag shows as a failure.
        var statusText = defaultStatusText
        var statusColor = defaultStatusColor
        var statusIcon = R.drawable.za_cancel_icon
        if (arguments?.getBoolean("EXTRA_IS_OK_RESULT") == true) {
            statusText = getString(R.string.zp_sdk_status_true)
            statusColor = requireContext().getColor(R.color.za_green)
            statusIcon = R.drawable.za_done_icon
        }

        // view is set at this point because bindViews runs from onViewCreated, after onCreateView
        // has returned the root.
        this.view?.findViewById<AppCompatTextView>(R.id.status_msg_tv)!!.apply {
            text = statusText
            setTextColor(statusColor)
        }
        this.view?.findViewById<AppCompatImageView>(R.id.status_icon_img)!!.apply {
            setImageResource(statusIcon)
            animateAlpha(duration = 2000)
        }
        this.view?.findViewById<AppCompatTextView>(R.id.receipt_tv)!!.text =
            getString(R.string.za_transaction_receipt) + " " + receipt

        this.view?.findViewById<ButtonProgress>(R.id.close_btn)!!.setOnClickListener(
            ActionClickListener(4, this)
        )
    }
}
