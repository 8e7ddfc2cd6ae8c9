package com.zalrodor.provider.core

import android.view.View

/** A click handler of the provider's screens; a click is action 0. */
interface ActionListener : View.OnClickListener {

    fun onAction(view: View?, action: Int)

    override fun onClick(v: View?) = onAction(v, 0)
}
