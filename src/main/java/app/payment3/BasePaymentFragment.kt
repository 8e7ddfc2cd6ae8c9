package app.payment3

import android.view.View
import com.zalrodor.R
import payment.screen.ProgressFragment

/** Base of the payment-method screens (Shetab card, contract wallet): a progress screen with the header its layout includes. */
abstract class BasePaymentFragment : ProgressFragment() {
    var headerView: HeaderView? = null

    override fun bindViews(view: View) {
        headerView = view.findViewById(R.id.header_view)
    }
}
