package com.zalrodor.provider.core.view

import android.view.View
import android.widget.ProgressBar

/** Ends ButtonProgress's caption fade: shows or hides the button's progress bar. */
class VisibilityCallback(private val progress: Boolean, private val button: ButtonProgress) : Runnable {
    override fun run() {
        (button.getChildAt(0) as? ProgressBar)?.visibility = if (progress) View.VISIBLE else View.GONE
    }
}
