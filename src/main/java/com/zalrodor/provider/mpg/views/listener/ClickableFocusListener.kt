package com.zalrodor.provider.mpg.views.listener

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View

/**
 * One handler for a field's taps and gained focus (both call [onClickableFocusChange]); as the
 * field's selection callback it also turns off copy and paste.
 */
interface ClickableFocusListener : View.OnClickListener, View.OnFocusChangeListener, ActionMode.Callback {

    fun onClickableFocusChange(v: View?, hasFocus: Boolean)

    override fun onClick(v: View?) = onClickableFocusChange(v, true)

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) onClickableFocusChange(v, true)
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = false

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false

    override fun onDestroyActionMode(mode: ActionMode?) {}
}
