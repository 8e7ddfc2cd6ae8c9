/*
 * Shows the buyer-details form for one SKU, which is decoded from a JSON string in the fragment
 * arguments. bindViews stores the SKU, stamps each of the four EditTexts with its field's tag and
 * gets the view model. onViewCreated then wires the submit button and the coupon row to
 * PaymentClickListener, which checks those tags through isRequiredFieldEmpty. selectedSku,
 * discountResult and viewModel are public state that PaymentClickListener and PaymentObserver read
 * and write.
 */
package payment.screen

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import app.json.fromJson
import payment.sdk.FieldVisibility as FieldTag
import payment.sdk.SkuModel
import com.zalrodor.provider.core.view.ButtonProgress
import app.coupon.SkuCoupon as DiscountResult
import payment.viewmodel.PaymentViewModel

class InfoFormFragment : ProgressFragment() {
    var selectedSku: SkuModel? = null
    var discountResult: DiscountResult? = null
    var viewModel: PaymentViewModel? = null

    companion object {
        @JvmStatic
        fun isRequiredFieldEmpty(fieldEdt: EditText): Boolean {
            if (fieldEdt.tag == FieldTag.required && fieldEdt.text.isEmpty()) {
                return true
            }
            return false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.za_fragment_info_form
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super calls bindViews first, so the SKU, the tags and the view model exist before either
        // click listener can fire.
        super.onViewCreated(view, savedInstanceState)
        this.view?.findViewById<ButtonProgress>(R.id.submit_btn)!!
            .setOnClickListener(PaymentClickListener(this, 0))
        this.view?.findViewById<LinearLayout>(R.id.coupon_layout)!!
            .setOnClickListener(PaymentClickListener(this, 1))
    }

    override fun bindViews(view: View) {
        selectedSku = arguments
            ?.getString("EXTRA_SERIALIZED_OBJECT")
            ?.fromJson(SkuModel::class.java)
        // Tags each field with what the payment answer says of it, so the submit check finds the
        // required ones.
        selectedSku?.requireField?.let { fields ->
            view.findViewById<EditText>(R.id.edt_name).tag = fields.name
            view.findViewById<EditText>(R.id.edt_mobile).tag = fields.mobile
            view.findViewById<EditText>(R.id.edt_email).tag = fields.email
            view.findViewById<EditText>(R.id.edt_description).tag = fields.description
        }
        viewModel = ViewModelProvider(this)[PaymentViewModel::class.java]
    }
}
