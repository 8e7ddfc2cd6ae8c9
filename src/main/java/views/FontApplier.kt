package views

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView

/** Sets one typeface on every text view under a view group. */
object FontApplier {

    @JvmStatic
    fun applyTypeface(group: ViewGroup, typeface: Typeface?) {
        for (i in 0 until group.childCount) {
            when (val child = group.getChildAt(i)) {
                is TextView -> child.typeface = typeface
                is ViewGroup -> applyTypeface(child, typeface)
            }
        }
    }
}
