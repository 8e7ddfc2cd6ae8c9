package app.payment3

import com.zalrodor.R

/**
 * Compiling stand-in until issue 8 brings the real screen in from src/pending/java/app/payment3/ShetabFragment.kt
 * (replace this file with that one).
 */
class ShetabFragment : BasePaymentFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_shetab
}
