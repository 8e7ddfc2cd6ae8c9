package app.payment3

import app.adapter.ContractItemAdapter
import app.contract.Contract
import app.events.LiveEvent
import app.image.loadUrlInto
import app.json.JsonBuilder
import app.viewmodel.ContractViewModel

import android.os.Bundle
import android.view.View

import com.zalrodor.provider.R
import com.zalrodor.provider.core.view.ButtonProgress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import payment.sdk.PaymentMethod

class ContractFragment : BasePaymentFragment() {

    private lateinit var viewModel: ContractViewModel
    var adapter: ContractItemAdapter? = null
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        val contract = arguments?.getSerializable("EXTRA_CONTRACT") as Contract
        val paymentMethod: PaymentMethod? =
            arguments?.getString("EXTRA_SERIALIZED_OBJECT")?.let { json ->
                JsonBuilder().create().fromJson(json, PaymentMethodTypeToken().type) as PaymentMethod?
            }
        viewModel = ContractViewModel(contract)

        val imgUrl = contract.merchant.logo.toString() ?: "https://cdn.payments.example/sdk/assets/images/logo.png"
        headerView?.setTitle(contract.merchant.title)
        headerView?.img?.also {
            it.loadUrlInto(imgUrl, true)
            it.imageTintMode = null
        }
        setLoading(true)

        // The contract is loaded on the IO dispatcher and delivered through the event
        val contractEvent = LiveEvent<Any>()
        CoroutineScope(Dispatchers.IO).launch {
            viewModel.loadContract(contractEvent)
        }
        contractEvent.observe(this) {
            setLoading(false)
        }

        val payBtn = this.view?.findViewById<ButtonProgress>(R.id.btn_pay) as ButtonProgress
        payBtn.setOnClickListener {
            payBtn.setProgressVisibility(true)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_contract
}
