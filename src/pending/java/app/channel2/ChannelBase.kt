package app.channel2

import app.channel.ResultSink
import caching.CacheStrategy
import imaging.ImageLoader
import imaging.LoadManager
import imaging.LoadRequest
import options.LoadOptions
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.widget.ImageView

abstract class ChannelBase(private val kind: Int) : ResultSink {

    companion object {
        // format 1293388 -> 1,293,388 (with an optional suffix)
        @JvmStatic
        fun formatCount(count: Long, suffix: String = ""): String {
            // Grouping format with no decimals, e.g. 1293388 becomes "1,293,388" in a
            // comma-grouping locale; separators follow the default locale.
            val stringResult = "%1$,.0f".format(count.toDouble())
            // With a suffix the result gains a leading space, e.g. " 1,293,388 views".
            return if (suffix.isNotEmpty()) {
                " $stringResult $suffix"
            } else {
                stringResult
            }
        }

        // Converts a dp value to pixels using the system display density
        @JvmStatic
        val kotlin.Int.dpToPx: Int
            get() = (this * Resources.getSystem().displayMetrics.density).toInt()

        @JvmStatic
        fun loadUrlInto(imageView: ImageView, url: String?, isDownSample: kotlin.Boolean) {
            val loadManager: LoadManager = ImageLoader.with(imageView.context)
            val request = LoadRequest(loadManager.imageLoader, loadManager, Drawable::class.java, loadManager.context)
            request.value = url
            request.loadedFromMediaStore = true
            if (isDownSample) {
                request.apply(LoadOptions.standard())
            }
            request.into(imageView)
        }

        @JvmStatic
        fun loadDrawableInto(imageView: ImageView, drawable: Drawable) {
            val loadManager: LoadManager = ImageLoader.with(imageView.context)
            val request = LoadRequest(loadManager.imageLoader, loadManager, Drawable::class.java, loadManager.context)
            request.value = drawable
            request.loadedFromMediaStore = true
            // Caching is set first; the standard options then merge onto the cached request.
            val cachedRequest = request.apply(LoadOptions().cacheStrategy(CacheStrategy.PREFERRED) as LoadOptions)
            cachedRequest.apply(LoadOptions.standard())
            cachedRequest.into(imageView)
        }
    }
}
