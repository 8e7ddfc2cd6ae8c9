/*
 * A button inflated from XML that shows either a caption or an indeterminate spinner. Attributes
 * are read in init, and their setters apply text, background and colors straight to the two child
 * views. onFinishInflate then lays the views out side by side and centered, spinner first. Setting
 * progressVisibility disables clicks, animates the caption away or back, and passes the new state
 * and this view to VisibilityCallback for when the animation stops.
 */
package com.zalrodor.provider.core.view

import app.channel2.ChannelBase.Companion.dpToPx
import androidx.appcompat.content.res.AppCompatResources
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import animation.ViewAnimator
import com.zalrodor.R

class ButtonProgress(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private var txtCaption: TextView = TextView(context, null, 0)
    private var progressBar: ProgressBar = ProgressBar(context)

    /**
     * The property setter is renamed on the JVM because it would otherwise have the same signature
     * as this function.
     */
    fun setProgressVisibility(value: Boolean) { progressVisibility = value }

    var progressVisibility: Boolean = false
        @JvmName("setProgressVisibilityValue") set(value) {
            field = value
            isClickable = !value
            ViewAnimator.visibility(txtCaption, gone = value,
                onStop = VisibilityCallback(progress = value, button = this))
        }

    var text: String? = ""
        set(value) {
            field = value
            txtCaption.text = value
        }

    @get:DrawableRes
    var backgroundResourceId: Int? = -1
        set(value) {
            field = value
            // -1 keeps the current background
            if (value != -1) {
                // A null id clears the background.
                background = value?.let {
                    AppCompatResources.getDrawable(context, it)
                }
            }
        }

    @get:ColorInt
    var textColor: Int? = -1
        set(value) {
            // A null color leaves the caption's color unchanged but is still stored.
            value?.let { txtCaption.setTextColor(it) }
            field = value
        }

    @get:ColorInt
    var progressColor: Int? = -1
        set(value) {
            // Unlike textColor, null returns before storing, so the previous value stays.
            value ?: return
            // MULTIPLY blends the color into the spinner's drawable as a tint.
            progressBar.indeterminateDrawable.setColorFilter(value,
                PorterDuff.Mode.MULTIPLY)
            field = value
        }

    init {
        // The two child views are initialized above this block, so the setters can already write
        // to them. If reading fails, the exception is printed and recycle still runs.
        context.obtainStyledAttributes(attrs, R.styleable.ButtonProgress).let {
            try {
                text = it.getString(R.styleable.ButtonProgress_android_text)
                backgroundResourceId =
                    it.getResourceId(R.styleable.ButtonProgress_android_background,
                        android.R.drawable.btn_default)
                textColor =
                    it.getColor(R.styleable.ButtonProgress_android_textColor, Color.WHITE)

                progressColor =
                    it.getColor(R.styleable.ButtonProgress_android_progressTint, Color.WHITE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            it.recycle()
        }
    }

    private fun getProgressBar(): ProgressBar = progressBar.also {
        it.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
            width = 40.dpToPx()
            height = 40.dpToPx()
        }

        // The spinner starts hidden, 40dp square and centered.
        it.visibility = View.GONE
        it.isIndeterminate = true
    }

    private fun getTextView(): TextView = txtCaption.also {
        it.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0.dpToPx(), 0, 0.dpToPx(), 0)
            gravity = Gravity.CENTER
        }

        it.gravity = Gravity.CENTER
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children are added only after inflation, so any children declared in XML come before the
        // spinner and caption.
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(getProgressBar())
        addView(getTextView())
    }
}
