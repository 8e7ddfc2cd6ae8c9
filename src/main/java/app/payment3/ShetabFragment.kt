/*
 * Shows the Shetab payment screen. It parses an optional PaymentMethod from the arguments, titles
 * the header with it, and loads a fixed header image. The pay button gets a PayClickListener that
 * shares this fragment's PaymentViewModel2. That listener later reads the button and the view
 * lifecycle back from this fragment.
 */
package app.payment3

import app.channel2.ChannelBase.Companion.loadUrlInto
import app.registration.PaymentViewModel2

import androidx.lifecycle.ViewModelProvider

import app.json.fromJson

import com.zalrodor.provider.R
import com.zalrodor.provider.core.view.ButtonProgress

import android.os.Bundle
import android.view.View

import payment.sdk.PaymentMethod

class ShetabFragment : BasePaymentFragment() {
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment's own store, so the instance survives configuration changes and
        // is the one the listener observes.
        val viewModel = ViewModelProvider(
            viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras
        )[PaymentViewModel2::class.java]

        val payment = arguments?.getString("EXTRA_SERIALIZED_OBJECT")?.let { json ->
            json.fromJson(PaymentMethod::class.java)
        }

        val img = "https://cdn.payments.example/sdk/assets/images/shetab.png"
        // The title is null when no payment method was passed.
        headerView?.setTitle(payment?.title)
        headerView?.img?.loadUrlInto(img, true)
        (this.view?.findViewById<ButtonProgress>(R.id.btn_pay) as ButtonProgress).apply {
            setOnClickListener(PayClickListener(this@ShetabFragment, payment, viewModel))
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_shetab
}
