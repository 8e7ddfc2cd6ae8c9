/*
 * Base for the payment screens. It inflates the subclass layout from getLayoutId into a shared
 * container with a tinted progress indicator, applies one typeface to the content tree, and passes
 * that content view to bindViews from onViewCreated. Subclasses call setLoading to cross-fade
 * between the content and the indicator. onCreateView, onPause and onResume are final, so every
 * screen gets the same wrapping and animations.
 */
package payment.screen

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import animation.animateAlpha
import app.common.setViewVisibility
import views.FontApplier
import fonts.FontLoader
import app.listener.ListenerHolder
import payment.screen.ProgressScreen
import webview.RetryAction

abstract class ProgressFragment : Fragment(), ProgressScreen {

    lateinit var progressBar: ProgressBar
    lateinit var contentView: View
    val retryHolder = ListenerHolder(25, false)

    // Wraps the subclass layout in a container that also holds the progress indicator.
    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.za_fragment_progress, container, false)

        // The layout is inflated without a parent, so its own root layout params are replaced by
        // the centred, full-width params below.
        contentView = inflater.inflate(getLayoutId(), null, false)
        val params =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        rootView.findViewById<RelativeLayout>(R.id.content_container).addView(contentView, params)

        progressBar = rootView.findViewById(R.id.progress_circular)
        val colorPrimary = requireContext().getColor(R.color.za_primary_color)
        progressBar.indeterminateDrawable.setColorFilter(colorPrimary, PorterDuff.Mode.MULTIPLY)
        progressBar.setViewVisibility(true)

        val typeface = FontLoader.getTypeface(contentView.context, 2)
        (contentView as? ViewGroup)?.let { FontApplier.applyTypeface(it, typeface) }
        retryHolder.listener = RetryAction(6, this)
        return rootView
    }

    final override fun onPause() {
        super.onPause()
        contentView.animateAlpha()
    }

    final override fun onResume() {
        super.onResume()
        contentView.animateAlpha(loop = true)
    }

    /**
     * super is not called here. A subclass that overrides this method must call super, or
     * bindViews never runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViews(contentView)
    }

    /**
     * The two views fade in opposite directions over 300 ms, and the progress bar's
     * setViewVisibility always receives the opposite of isLoading.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            progressBar.animateAlpha(0f, 1f, duration = 300)
            contentView.animateAlpha(1f, 0f, duration = 300)
            progressBar.setViewVisibility(false)
            return
        }
        contentView.animateAlpha(0f, 1f, duration = 300)
        progressBar.animateAlpha(1f, 0f, duration = 300)
        progressBar.setViewVisibility(true)
    }
}
