/*
 * Shows a row with a caption, an icon and an arrow taken from XML attributes. The constructor only
 * stores the values, because the child views are null until onFinishInflate inflates
 * custom_input_view and copies the stored values into them. Setting a property after that updates
 * its view directly.
 */
package com.zalrodor.provider.view.customView

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrodor.R
import visibility.visibilityEvent

class InputHolderView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var txtCaption: TextView? = null
    var txtDescription: TextView? = null
    var imgIcon: ImageView? = null
    var imgArrow: ImageView? = null

    var caption: String? = null
        set(value) {
            field = value
            txtCaption?.text = value
        }

    var icon: Drawable? = null
        set(value) {
            field = value
            imgIcon?.setImageDrawable(value)
        }

    var arrowVisible: Boolean? = true
        set(value) {
            field = value
            imgArrow?.visibilityEvent(value!!)
        }

    init {
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.InputHolderView)

        caption = typedArray?.getString(R.styleable.InputHolderView_holderLabel)

        icon = typedArray?.getDrawable(R.styleable.InputHolderView_holderIcon)

        // This runs before onFinishInflate, so imgArrow is still null and the setter's safe call
        // skips its argument entirely.
        arrowVisible = typedArray?.getBoolean(R.styleable.InputHolderView_holderNoArrow, true)

        typedArray?.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // With a null parent, the inflated root's layout attributes are ignored, and addView gives
        // it default parameters instead.
        val view = LayoutInflater.from(context).inflate(R.layout.custom_input_view, null, false)

        txtCaption = view.findViewById(R.id.txt_caption)

        imgIcon = view.findViewById(R.id.img_icon)

        imgArrow = view.findViewById(R.id.img_arrow)

        txtDescription = view.findViewById(R.id.txt_description)

        caption?.let {
            txtCaption?.text = it
        }

        icon?.let {
            imgIcon?.setImageDrawable(it)
        }

        arrowVisible?.let {
            imgArrow?.visibilityEvent(!it)
        }

        addView(view)
    }
}
