package com.zalrodor.provider.core

import app.channel2.ChannelBase.Companion.dpToPx
import app.channel2.ChannelBase.Companion.formatCount
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Helpers of the provider's screens and views: image loading, amounts and dimensions. */
object ProviderUtils {

    /** Dp to pixels by the system display density. */
    @JvmStatic
    fun dpToPx(dp: Int): Int = dp.dpToPx()

    /** Loads a url, drawable or resource into [view]; [fitCenter] scales it to fit the view. */
    @JvmStatic
    @JvmOverloads
    fun loadImage(view: ImageView, source: Any?, fitCenter: Boolean = false) {
        val request = Glide.with(view).load(source)
        (if (fitCenter) request.fitCenter() else request).into(view)
    }

    /** The pay button's label: "Pay 1,250,000 IRR" from the label, the amount and the currency. */
    @JvmStatic
    fun formatAmount(amount: Long, currency: String, label: String): String =
        label + amount.formatCount(currency)
}
