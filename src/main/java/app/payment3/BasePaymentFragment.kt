package app.payment3

import android.view.View
import com.zalrodor.R
import payment.screen.ProgressFragment

/** Base of the payment-method screens (Shetab card, contract wallet): a progress screen with the method's header. */
abstract class BasePaymentFragment : ProgressFragment() {
    /** The layout's header view (id header_view), if it has one. */
    var headerView: HeaderView? = null

    override fun bindViews(view: View) {
        headerView = view.findViewById(R.id.header_view)
    }
}
