package app.click

import android.view.View

/** A pay button's click listener: each click runs [startPayment]. */
interface ActionClickListener : View.OnClickListener {
    fun startPayment(view: View)

    override fun onClick(v: View) = startPayment(v)
}
