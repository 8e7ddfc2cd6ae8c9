/*
 * Shows the payment header: an authority number, the merchant name and avatar, a description and
 * the amount, all read from fragment arguments. bindViews finds the views and stores them in
 * lateinit fields. PaymentObserver later finds this fragment by tag and rewrites txtAmount and
 * txtDiscount, so those fields must be bound before any discount arrives.
 */
package payment.screen

import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.action.ActionClickListener
import app.channel2.ChannelBase.Companion.formatCount as formatPrice
import app.channel2.ChannelBase.Companion.loadDrawableInto
import app.channel2.ChannelBase.Companion.loadUrlInto
import com.zalrodor.provider.view.customView.TwiceImageView

class PaymentHeaderFragment : ProgressFragment() {
    lateinit var txtAuthority: TextView
    lateinit var txtName: TextView
    lateinit var txtDescription: TextView
    lateinit var txtMerchantName: TextView
    lateinit var imgMerchant: TwiceImageView
    lateinit var txtAmount: TextView
    lateinit var txtDiscount: TextView


    /**
     * Removes every 'A', then the leading zeros, and adds a "#" prefix: "A000123" becomes "#123".
     * With no authority, the SKU id argument is shown instead and no click action is set.
     */
    fun bindAuthority(authority: String?) {
        if (authority != null) {
            txtAuthority.text = String.format(
                "#%s",
                authority.replace("A", "")
                    .dropWhile { it == '0' })
            txtAuthority.setOnClickListener(ActionClickListener(3, this))
            return
        }
        txtAuthority.text = arguments?.getString("EXTRA_SKU_ID")
    }


    override fun getLayoutId(): Int {
        return R.layout.za_fragment_payment_header
    }

    override fun bindViews(view: View) {
        txtAuthority = view.findViewById(R.id.txt_authority)
        txtName = view.findViewById(R.id.txt_name)
        txtDescription = view.findViewById(R.id.txt_description)
        txtMerchantName = view.findViewById(R.id.txt_name_of_merchant)
        imgMerchant = view.findViewById(R.id.img_merchant)
        txtAmount = view.findViewById(R.id.txt_amount)
        txtDiscount = view.findViewById(R.id.txt_discount)
        bindAuthority(arguments?.getString("EXTRA_AUTHORITY"))
        txtMerchantName.text = arguments?.getString("EXTRA_MERCHANT_NAME")
        txtDescription.text = arguments?.getString("EXTRA_DESCRIPTION")
        // getLong gives 0 when the key is absent, so a missing amount is shown as zero rather than
        // left blank.
        txtAmount.text = arguments?.getLong("EXTRA_AMOUNT")
            ?.formatPrice(getString(R.string.zp_sdk_toman))
        val applicationIcon = requireContext().packageManager
            .getApplicationIcon(requireContext().packageName)
        val merchantAvatarUrl = "https:" + arguments?.getString("EXTRA_MERCHANT_AVATAR")
        // The merchant avatar goes into the second image and the app's own launcher icon into the
        // first.
        imgMerchant.secondImage?.loadUrlInto(merchantAvatarUrl, true)
        imgMerchant.firstImage?.loadDrawableInto(applicationIcon)
        txtAuthority.typeface = ResourcesCompat.getFont(txtAuthority.context, R.font.za_bold)
        txtName.typeface = ResourcesCompat.getFont(txtName.context, R.font.za_bold)

    }
}
