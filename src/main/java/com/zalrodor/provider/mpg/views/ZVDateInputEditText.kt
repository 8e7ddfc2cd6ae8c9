/*
 * A card expiry field that limits the inherited edit text to five date characters, splits its
 * MM/YY text at the slash into month and year, and checks that form.
 */
package com.zalrodor.provider.mpg.views

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet

/** A card's expiry date field, typed as MM/YY. */
class ZVDateInputEditText(context: Context, attrs: AttributeSet) : ZVInputEditText(context, attrs) {

    init {
        edt.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
        edt.filters = arrayOf(InputFilter.LengthFilter(5))
    }

    /**
     * For "07/25" this gives "07"; with no slash it gives the whole text.
     */
    val month: String
        get() = text.substringBefore('/')

    /**
     * Empty when there is no slash.
     */
    val year: String
        get() = text.substringAfter('/', "")

    /** A month from 01 to 12 and a two-digit year. */
    override fun isValid() = Regex("(0[1-9]|1[0-2])/\\d{2}").matches(text)

    fun setOnFocusAction(action: (hasFocus: Boolean) -> Unit) {
        edt.setOnFocusChangeListener { _, hasFocus -> action(hasFocus) }
    }
}
