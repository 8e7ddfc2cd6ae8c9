/*
 * Wraps a TextInputLayout around an edit field it builds itself, plus a small right-aligned error
 * label, both configured from XML attributes. For the "pan" kind it is its own TextWatcher: each
 * edit is reformatted into dash-separated groups of four. Once the text is stable and holds a
 * Luhn-valid 16-digit number, onPanValidEventAction fires. setError shows messages in the custom
 * label rather than the built-in one, tints the hint and box stroke, and clears itself later.
 * Setting onClickableFocusChangeListener suppresses the soft keyboard and routes clicks, focus and
 * selection menus to that listener.
 */
package com.zalrodor.provider.mpg.views

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrodor.provider.core.LoadingOverlay.animateFade
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zalrodor.provider.core.ProviderUtils.dpToPx
import com.zalrodor.R
import com.zalrodor.provider.mpg.views.listener.ClickableFocusListener
import fonts.FontLoader
import pan.PanValidEventAction

open class ZVInputEditText(context: Context, attrs: AttributeSet) :
    TextInputLayout(context, attrs), TextWatcher {

    private var hint: String? = null

    private var cardType: String? = null

    private var isPassword = false

    var edt: TextInputEditText
        private set

    private var txtError: TextView

    private val errorColor: ColorStateList =
        ColorStateList.valueOf(context.getColor(android.R.color.holo_red_dark))

    /**
     * Captured before any error is shown so that clearing an error can restore it.
     */
    private var defaultStrokeColor: Int

    init {
        defaultStrokeColor = boxStrokeColor

        val array =
            context.obtainStyledAttributes(attrs, R.styleable.ZVInputEditText)

        try {
            hint = array.getString(R.styleable.ZVInputEditText_zvHint)

            array.getResourceId(R.styleable.ZVInputEditText_zvStyle, 0)

            cardType = array.getString(R.styleable.ZVInputEditText_zvKind)

            isPassword = array.getBoolean(R.styleable.ZVInputEditText_zvPassword, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Recycled outside the try, so it also runs when reading an attribute throws.
        array.recycle()

        setHint(hint)

        edt = TextInputEditText(context, null)


        this.txtError = TextView(context)
        val layParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layParam.setMargins(0, dpToPx(0), dpToPx(10), dpToPx(0))
        txtError.run {
            layoutParams = layParam
            visibility = View.GONE
            textSize = 12f
            gravity = Gravity.RIGHT
        }

        // The 19-character limit is 16 digits plus the three dashes the formatter inserts.
        if (cardType == "pan") {
            edt.run {
                inputType = InputType.TYPE_CLASS_PHONE
                addTextChangedListener(this@ZVInputEditText)
                setTypeface(FontLoader.getTypeface(context, 4))
                filters = arrayOf(InputFilter.LengthFilter(19))
            }
        }

        // Checked after the pan setup, so a field that is both gets the password input type
        // instead of the phone one.
        if (isPassword)
            edt.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT

        // The edit field goes in first, so the error label sits below it.
        addView(edt)
        addView(txtError)
    }

    var onPanValidEventAction: PanValidEventAction? = null

    fun setText(text: String) {
        edt.setText(text)
    }

    val text: String
        get() {
            val number = edt.text.toString()

            // Strips the dashes the formatter inserts, so "1234-5678" is returned as "12345678".
            return if (cardType == "pan") number.replace("-", "") else number
        }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        //DO nothing
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        //DO nothing
    }

    /** Groups a card number's digits by four with dashes, and tells when it is a valid card number. */
    override fun afterTextChanged(s: Editable) {
        // Example: "12345" becomes "1234-5". The replace calls this method again with that text,
        // which now matches, so validity is only checked once the text is already formatted.
        val formatted = s.filter { it.isDigit() }.chunked(4).joinToString("-")
        if (formatted != s.toString()) s.replace(0, s.length, formatted)
        else if (isValid()) onPanValidEventAction?.invoke()
    }

    /** A 16-digit card number that passes the Luhn check. */
    open fun isValid(): Boolean {
        val number = text
        if (number.length != 16 || !number.all { it.isDigit() }) return false
        // Works from the rightmost digit and doubles every second one, summing the digits of each
        // product. For example, 8 doubles to 16, which counts as 1+6=7. The number is valid when
        // the total is a multiple of ten.
        return number.reversed().mapIndexed { i, c -> (c - '0') * (i % 2 + 1) }.sumOf { it / 10 + it % 10 } % 10 == 0
    }

    fun clearText() {
        edt.setText("")
    }

    fun setCustomSelectionActionModeCallback(callback: ActionMode.Callback?) {
        edt.customSelectionActionModeCallback = callback
    }

    /**
     * One shared instance so that removeCallbacks can cancel a clear that is still pending.
     */
    private val clearError = Runnable { error = null }

    override fun setError(errorText: CharSequence?) {
        if (errorText == null) {
            // The fade-out only runs when the label is not already gone; the label is hidden
            // either way.
            if (txtError == null || txtError.visibility != View.GONE)
                txtError.animateFade(hide = true)

            txtError.visibility = View.GONE

            hintTextColor = defaultHintTextColor

            boxStrokeColor = defaultStrokeColor
        } else {
            txtError.animateFade()

            txtError.visibility = View.VISIBLE

            txtError.text = errorText

            txtError.setTextColor(errorColor)

            hintTextColor = errorColor

            boxStrokeColor = errorColor.defaultColor

            // The error clears itself two seconds after the newest one
            removeCallbacks(clearError)
            postDelayed(clearError, 2000)
        }
    }

    var onClickableFocusChangeListener: ClickableFocusListener? = null
        set(listener) {
            field = listener
            // Focus no longer raises the keyboard. Clicks, focus changes and text-selection menus
            // all go to the same listener instead.
            edt.showSoftInputOnFocus = false
            edt.customSelectionActionModeCallback = listener
            edt.setOnClickListener(listener)
            edt.onFocusChangeListener = listener
            // Drops any focus the field already holds, so the next tap produces a fresh focus
            // change for the listener.
            edt.clearFocus()
        }

}
