package app.payment3

import app.registration.ContractViewModel
import com.zalrodor.R

/**
 * Compiling stand-in until issue 9 brings the real screen in from src/pending/java/app/payment3/ContractFragment.kt
 * (replace this file with that one).
 */
class ContractFragment : BasePaymentFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_contract

    // Only what ButtonClickListener's contract pay names, so that it compiles (issue 9 writes them).
    var walletAdapter: WalletList? = null
    lateinit var viewModel: ContractViewModel
    fun onContractResult(result: Result<String>, callback: String?) {}
    class WalletList(val selectedWallet: Selected?) { class Selected(val walletId: Int) }
}
