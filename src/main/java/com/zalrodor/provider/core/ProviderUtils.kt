package com.zalrodor.provider.core

import app.channel2.ChannelBase.Companion.dpToPx
import app.channel2.ChannelBase.Companion.formatCount
import app.channel2.ChannelBase.Companion.loadDrawableInto
import app.channel2.ChannelBase.Companion.loadUrlInto
import android.graphics.drawable.Drawable
import android.widget.ImageView

/** Helpers of the provider's screens and views: image loading, amounts and dimensions. */
object ProviderUtils {

    /** Dp to pixels by the system display density. */
    @JvmStatic
    fun dpToPx(dp: Int): Int = dp.dpToPx()

    /** Loads a drawable or a url into [view]; [fitCenter] scales a url's image to fit inside the view. */
    @JvmStatic
    @JvmOverloads
    fun loadImage(view: ImageView, source: Any?, fitCenter: Boolean = false) =
        if (source is Drawable) view.loadDrawableInto(source) else view.loadUrlInto(source as String?, fitCenter)

    /** The pay button's label: "Pay 1,250,000 IRR" from the label, the amount and the currency. */
    @JvmStatic
    fun formatAmount(amount: Long, currency: String, label: String): String =
        label + amount.formatCount(currency)
}
