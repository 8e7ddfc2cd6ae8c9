package app.payment.ui

import androidx.fragment.app.Fragment
import livedata.LiveEvent

/**
 * Compiling stand-in so that ButtonClickListener (kind 0) compiles, until issue 7 brings the real
 * dialog in from src/pending/java/app/payment/ui/SkuDialogFragment.kt (replace this file with that one).
 */
internal class SkuDialogFragment : Fragment() {
    var viewModel: SkuRequests? = null

    interface SkuRequests {
        fun skuPurchaseRequest(event: LiveEvent<Result<String>>, skuId: String, price: String)
    }
}
