/*
 * Loads a font by kind from the app's resources and keeps it in a map, so later calls for that
 * kind reuse it; calls are serialized on the object's lock.
 */
package fonts

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.zalrodor.R

/** The app's fonts by kind: 1 regular, 2 bold, 4 OCR-A for card numbers. */
object FontLoader {

    private val cache = HashMap<Int, Typeface?>()

    @JvmStatic
    @Synchronized
    fun getTypeface(context: Context, kind: Int): Typeface? = cache.getOrPut(kind) {
        // Any kind other than 2 or 4 gets the regular font.
        val id = when (kind) {
            2 -> R.font.za_bold
            4 -> R.font.za_ocra
            else -> R.font.za_regular
        }
        ResourcesCompat.getFont(context.applicationContext, id)
    }
}
