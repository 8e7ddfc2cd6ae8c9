package app.action

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment

/** Clicks by kind: 3 copies the clicked text (the authority), 4 closes the payment (the receipt's close button). */
class ActionClickListener(private val kind: Int, private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            3 -> (fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("authority", (v as TextView).text))
            4 -> fragment.activity?.finish()
        }
    }
}
