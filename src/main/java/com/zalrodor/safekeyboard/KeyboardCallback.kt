package com.zalrodor.safekeyboard

import android.view.View

/** What the safe keyboard reports: a key action (5 next field, 6 close) and the attached field's new text. */
interface KeyboardCallback {

    fun onKeyAction(root: View?, keyCode: Int)

    fun onKeyInput(view: View?, data: String?)
}
