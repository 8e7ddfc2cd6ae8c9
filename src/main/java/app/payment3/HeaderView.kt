package app.payment3

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.channel2.ChannelBase.Companion.dpToPx

/** A payment-method screen's header: the method's image and title. */
class HeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val img = ImageView(context)
    val title = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(img, LayoutParams(40.dpToPx(), 40.dpToPx()))
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = 12.dpToPx() })
    }

    fun setTitle(text: String?) {
        title.text = text
    }
}
