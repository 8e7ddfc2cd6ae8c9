package com.zalrodor.safekeyboard

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zalrodor.R
import kotlin.random.Random

/**
 * The app's own number pad for secret fields (PIN, CVV2): the system keyboard never sees what is
 * typed, and the digits stand in an order shuffled by the payment's [keyboardKey]. Key 5 asks for
 * the next field and key 6 closes it, through the attached field's [KeyboardCallback].
 */
class SafeKeyboard(private val fragmentManager: FragmentManager, private val keyboardKey: String) {

    private var target: EditText? = null
    private var callback: KeyboardCallback? = null

    /** Types into [editText] from now on, and shows the keyboard. */
    fun attach(editText: EditText, callback: KeyboardCallback) {
        target = editText
        this.callback = callback
        // A keypad whose dialog is already dismissed is on its way out: a new one is shown instead.
        val shown = (fragmentManager.findFragmentByTag(TAG) as KeypadDialog?)?.takeIf { it.dialog?.isShowing != false }
        if (shown != null) shown.keyboard = this
        else KeypadDialog().also { it.keyboard = this }.show(fragmentManager, TAG)
    }

    /** Closes the keyboard. */
    fun close() {
        (fragmentManager.findFragmentByTag(TAG) as DialogFragment?)?.dismissAllowingStateLoss()
    }

    private fun press(key: Int, root: View) {
        val field = target ?: return
        if (key == NEXT || key == CLOSE) return callback?.onKeyAction(root, -key) ?: Unit
        field.setText(if (key == DELETE) field.text.dropLast(1) else "${field.text}$key")
        callback?.onKeyInput(field, field.text.toString())
    }

    /** The keys: digits 0 to 9, then delete, next and close. */
    class KeypadDialog : DialogFragment() {

        internal var keyboard: SafeKeyboard? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (keyboard == null) dismissAllowingStateLoss()
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val grid = GridLayout(requireContext()).apply { columnCount = 3 }
            val digits = (0..9).shuffled(Random(keyboard?.keyboardKey.hashCode()))
            for (key in digits + listOf(DELETE, NEXT, CLOSE)) {
                grid.addView(Button(requireContext()).apply {
                    text = when (key) {
                        DELETE -> getString(R.string.safe_keyboard_delete)
                        NEXT -> getString(R.string.safe_keyboard_next)
                        CLOSE -> getString(R.string.safe_keyboard_close)
                        else -> key.toString()
                    }
                    setOnClickListener { keyboard?.press(key, grid) }
                })
            }
            return grid
        }

        override fun onStart() {
            super.onStart()
            dialog?.window?.setGravity(Gravity.BOTTOM)
        }
    }

    companion object {
        const val TAG = "safe_keyboard"
        // Action keys are negative, apart from the digits: the callback gets 5 and 6.
        private const val NEXT = -5
        private const val CLOSE = -6
        private const val DELETE = -1
    }
}
