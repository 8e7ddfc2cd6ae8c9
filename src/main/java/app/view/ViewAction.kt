package app.view

import android.view.View
import android.view.inputmethod.InputMethodManager

// Action 0 shows the soft keyboard for the view; any other action makes the view clickable again.
class ViewAction(val view: View, val action: Int) : Runnable {
    /**
     * Runs the action when posted, typically through a handler; any action value other than 0 only
     * restores clickability and never touches the keyboard.
     */
    override fun run() {
        when (action) {
            0 -> view.context.getSystemService(InputMethodManager::class.java)
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)

            else -> view.isClickable = true
        }
    }
}
