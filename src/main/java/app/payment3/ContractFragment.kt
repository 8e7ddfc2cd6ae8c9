package app.payment3

import com.zalrodor.R

/**
 * Compiling stand-in until issue 9 brings the real screen in from src/pending/java/app/payment3/ContractFragment.kt
 * (replace this file with that one).
 */
class ContractFragment : BasePaymentFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_contract
}
