package payment.screen

import android.view.View

/** A screen that shows progress over its own layout: its layout id and the binding of its views. */
interface ProgressScreen {
    fun getLayoutId(): Int

    fun bindViews(view: View)
}
