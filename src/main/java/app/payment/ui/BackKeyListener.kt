/*
 * Handles the back key for a bottom-sheet fragment. When back is released, it pops the sheet's
 * child fragment back stack, or dismisses the sheet when that stack is empty.
 */
package app.payment.ui

import android.view.KeyEvent
import android.view.View

internal class BackKeyListener(private val host: BaseSheetFragment) : View.OnKeyListener {

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            with(host.childFragmentManager) {
                // An empty child stack means the sheet is on its first screen, so the only step
                // left is to close the sheet.
                if (backStackEntryCount > 0) {
                    popBackStack()
                } else {
                    this@BackKeyListener.host.dismiss()
                }
            }
            return true
        }
        // The back press is taken whole; other keys go on to the system.
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
