/*
 * Once inflated from XML, it inflates twice_image_view inside itself and keeps references to its
 * two images. setColor tints only the first image, using red when given null.
 */
package com.zalrodor.provider.view.customView

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.zalrodor.provider.R

class TwiceImageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var firstImage: ImageView? = null
    var secondImage: ImageView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both images stay null until this runs, so setColor does nothing before inflation
        // finishes.
        View.inflate(context, R.layout.twice_image_view, null).apply {
            firstImage = findViewById(R.id.img_first)
            secondImage = findViewById(R.id.img_second)

            addView(this)
        }
    }

    fun setColor(color: Int?) {
        firstImage?.setColorFilter(color ?: Color.RED)
    }
}
