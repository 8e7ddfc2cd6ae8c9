/*
 * Abstract base for result sinks, parameterised by an integer kind, whose companion holds static
 * extension helpers. The helpers keep no state and fall into three groups: count formatting,
 * dp-to-pixel conversion and Glide image loading into an ImageView.
 */
package app.channel2

import app.channel.ResultSink
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.widget.ImageView

abstract class ChannelBase(private val kind: Int) : ResultSink {

    companion object {
        // format 1293388 -> 1,293,388 (with an optional suffix)
        @JvmStatic
        fun Long.formatCount(suffix: String = ""): String {
            // The pattern adds grouping separators and no decimals, so the text depends on the
            // default locale; in an English locale 1293388 becomes "1,293,388".
            val stringResult = "%1$,.0f".format(toDouble())
            // A non-empty suffix also adds a leading space, so 1500 with "views" gives " 1,500
            // views".
            return if (suffix.isNotEmpty()) {
                " $stringResult $suffix"
            } else {
                stringResult
            }
        }

        // Converts a dp value to pixels using the system display density
        @JvmStatic
        fun kotlin.Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

        /**
         * Loads the URL as a Drawable and centers it inside the view without cropping only when
         * isDownSample is true.
         */
        @JvmStatic
        fun ImageView.loadUrlInto(url: String?, isDownSample: kotlin.Boolean) {
            val imageView = this
            val loadManager: RequestManager = Glide.with(imageView.context)
            var request = loadManager.`as`(Drawable::class.java).load(url)
            if (isDownSample) {
                request = request.apply(RequestOptions.centerInsideTransform())
            }
            request.into(imageView)
        }

        @JvmStatic
        fun ImageView.loadDrawableInto(drawable: Drawable) {
            val imageView = this
            val loadManager: RequestManager = Glide.with(imageView.context)
            val request = loadManager.`as`(Drawable::class.java).load(drawable)
            // The drawable request uses Glide's AUTOMATIC disk cache strategy and is always
            // centered inside the view.
            val cachedRequest = request.apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
            cachedRequest.apply(RequestOptions.centerInsideTransform())
                .into(imageView)
        }
    }
}
