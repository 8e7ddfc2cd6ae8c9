/*
 * Shows a contract payment screen, reading a required Contract and an optional PaymentMethod from
 * the fragment arguments. The header gets the merchant's title and logo. The contract's wallets
 * are then loaded off the main thread, and the loading state is cleared when the result event
 * arrives. A successful result fills the wallet list, and the pay button passes the parsed payment
 * method to ButtonClickListener.
 */
package app.payment3

import app.adapter.ContractItemAdapter
import contract.Contract
import livedata.LiveEvent
import app.channel2.ChannelBase.Companion.loadUrlInto
import app.json.fromJson
import app.registration.ContractViewModel
import app.monitor.TaggedObserver
import app.payment.ui.ButtonClickListener
import com.zalrodor.contract.Wallet
import androidx.recyclerview.widget.RecyclerView

import android.os.Bundle
import android.view.View

import com.zalrodor.provider.R
import com.zalrodor.provider.core.view.ButtonProgress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import payment.sdk.PaymentMethod

class ContractFragment : BasePaymentFragment() {

    /**
     * Assigned in onViewCreated, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ContractViewModel
    /**
     * Stays null until a successful wallet result arrives, and is replaced by a new adapter on
     * each later success.
     */
    internal var walletAdapter: ContractItemAdapter? = null
    /**
     * Same as Fragment.view, so it is null before the view is created and after it is destroyed.
     */
    val rootView: View? get() = view
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments must hold a Serializable Contract under this key, because a missing value
        // fails the cast to the non-null type.
        val contract = arguments?.getSerializable("EXTRA_CONTRACT") as Contract
        // Null when the key is absent, otherwise parsed from JSON.
        val paymentMethod: PaymentMethod? =
            arguments?.getString("EXTRA_SERIALIZED_OBJECT")?.let { json ->
                json.fromJson(PaymentMethod::class.java)
            }
        viewModel = ContractViewModel(contract)

        // Uses a fixed default logo when the merchant has none.
        val imgUrl = contract.merchant.logo?.toString() ?: "https://cdn.payments.example/sdk/assets/images/logo.png"
        headerView?.setTitle(contract.merchant.title)
        headerView?.img?.also {
            it.loadUrlInto(imgUrl, true)
            it.imageTintMode = null
        }
        // Cleared in the event observer below, for a failed result as well as a successful one.
        setLoading(true)

        // The contract is loaded on the IO dispatcher and delivered through the event
        val contractEvent = LiveEvent<Any>()
        CoroutineScope(Dispatchers.IO).launch {
            viewModel.loadContract(contractEvent)
        }
        // Delivered on the main thread while the fragment is active. A failure only ends the
        // loading state and leaves the list empty.
        contractEvent.observe(this) {
            setLoading(false)
            // The event is untyped, so a payload that is not a Result of wallets makes this cast
            // throw.
            @Suppress("UNCHECKED_CAST")
            (it as Result<Array<Wallet>>).onSuccess { wallets ->
                walletAdapter = ContractItemAdapter(wallets)
                contentView.findViewById<RecyclerView>(R.id.wallet_list).adapter = walletAdapter
            }
        }

        // Throws if the layout lacks this button.
        val payBtn = this.view?.findViewById<ButtonProgress>(R.id.contract_pay) as ButtonProgress
        payBtn.setOnClickListener {
            // Builds a new listener on every tap.
            ButtonClickListener(this, paymentMethod, 1).onClick(payBtn)
        }
    }

    /** The contract payment's outcome: TaggedObserver kind 2 hides the progress and hands the callback to the sheet. */
    fun onContractResult(result: Result<String>, callback: String) = TaggedObserver(2, this, callback).onChanged(result)

    override fun getLayoutId(): Int = R.layout.fragment_contract
}
