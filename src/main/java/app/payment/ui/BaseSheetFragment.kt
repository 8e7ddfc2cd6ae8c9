/*
 * Base bottom-sheet dialog that wraps each subclass's layout in a RelativeLayout with a centred
 * progress spinner and cross-fades between the spinner and the content. getTheme reads the
 * night-mode extra from the host activity's intent and stores it in nightMode. onCreateDialog
 * calls getTheme, and the spinner tint chosen in onCreateView reads that stored value, so the tint
 * is only right if the theme lookup ran first. Subclasses supply the layout id and bindViews.
 * onViewCreated makes the root focusable so back presses reach BackKeyListener. onResume expands
 * the sheet and lets the keyboard resize the window.
 */
package app.payment.ui

import android.app.Dialog
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDelegate
import animation.ViewAnimator
import app.common.CommonUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fonts.FontLoader
import payment.screen.ProgressScreen
import views.FontApplier

abstract class BaseSheetFragment : BottomSheetDialogFragment(), ProgressScreen {

    /**
     * Set in onCreateView. Calling setLoading before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var progressBar: ProgressBar

    protected lateinit var contentView: View

    /**
     * Stays null until getTheme runs. While it is null, the spinner gets the light tint.
     */
    private var nightMode: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootLayout = RelativeLayout(context)

        // The container is passed only so the layout params resolve. The view is attached to
        // rootLayout further down, not to the container.
        contentView = inflater.inflate(getLayoutId(), container, false)
        progressBar = ProgressBar(context)
        // MODE_NIGHT_YES selects the dark tint
        progressBar.indeterminateDrawable.setColorFilter(
            requireContext().getColor(
                if (nightMode?.let { it == AppCompatDelegate.MODE_NIGHT_YES } != true) R.color.purple_500 else R.color.purple_200
            ), PorterDuff.Mode.MULTIPLY
        )
        CommonUtils.setViewVisibility(progressBar, true)

        // Fixed size of 200 by 200 pixels; the rule centres the bar.
        val progressbarParams = RelativeLayout.LayoutParams(200, 200)
        progressbarParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        rootLayout.addView(progressBar, progressbarParams)
        // Added after the spinner, so the content is drawn on top of it, and the fades decide
        // which one shows.
        rootLayout.addView(contentView)

        val typeface = FontLoader.getTypeface(contentView.context, 2)
        // The typeface is applied only when the layout's root is a ViewGroup. A layout made of a
        // single view keeps its font.
        if (contentView is ViewGroup) {
            FontApplier.applyTypeface(contentView as ViewGroup, typeface)
        }
        // Subclasses get the wrapping RelativeLayout, not contentView, so their view lookups
        // search the whole tree.
        bindViews(rootLayout)
        return rootLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A view must be focusable in touch mode and hold focus to receive key events. Without
        // these two calls the back listener never fires. Subclasses that override this method must
        // call super.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener(BackKeyListener(this))
    }

    /**
     * Final, so every subclass gets its theme from the night-mode extra and the call always
     * records nightMode.
     */
    final override fun getTheme(): Int {
        // A missing extra defaults to MODE_NIGHT_NO, giving the light theme; only MODE_NIGHT_YES
        // selects the dark one. This also records nightMode for the progress tint.
        nightMode = activity?.intent?.extras?.getInt("EXTRA_NIGHT_MODE", AppCompatDelegate.MODE_NIGHT_NO)
        return if (nightMode == null || nightMode != AppCompatDelegate.MODE_NIGHT_YES) {
            R.style.BottomSheetDialog
        } else {
            R.style.BottomSheetDialog_dark
        }
    }

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Building the dialog through getTheme is what sets nightMode before onCreateView picks
        // the spinner tint.
        return BottomSheetDialog(requireContext(), getTheme())
    }

    /**
     * With true, the spinner fades in and the content fades out. With false, the reverse. Both
     * lateinit views must already exist.
     */
    fun setLoading(loading: Boolean) {
        if (loading) {
            ViewAnimator.fade(progressBar, 0f, 1f, 700)
            ViewAnimator.fade(contentView, 1f, 0f, 700)
            CommonUtils.setViewVisibility(progressBar, false)
        } else {
            ViewAnimator.fade(contentView, 0f, 1f, 700)
            ViewAnimator.fade(progressBar, 1f, 0f, 700)
            CommonUtils.setViewVisibility(progressBar, true)
        }
    }

    /**
     * Null when there is no dialog, when the dialog is not a BottomSheetDialog, or when it has no
     * view with the Material design_bottom_sheet id.
     */
    val bottomSheetBehavior: BottomSheetBehavior<View>?
        get() {
            val bottomSheet = (dialog as? BottomSheetDialog)?.findViewById<View>(R.id.design_bottom_sheet)

            return bottomSheet?.let { BottomSheetBehavior.from(it) }
        }

    override fun onResume() {
        super.onResume()

        if (this is PaymentFragment) {
            bottomSheetBehavior?.apply {
                val behaviorCallback = object : BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }
                }
                addBottomSheetCallback(behaviorCallback)
            }
        }
        // The window resizes for the soft keyboard, so input fields in the sheet stay above it.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        val behavior = bottomSheetBehavior ?: return
        // Runs on every resume, so the sheet always opens fully expanded rather than at its peek
        // height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
