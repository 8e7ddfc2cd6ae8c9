package com.zalrodor.provider.core

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

/** Loading and fade effects of the provider's screens. */
object LoadingOverlay {

    /** Dims a screen's root and blocks its touches while [isLoading]. */
    @JvmStatic
    fun update(root: View, isLoading: Boolean = false) {
        root.alpha = if (isLoading) 0.5f else 1f
        root.isEnabled = !isLoading
    }

    /**
     * Fades [view] out ([hide]) or in over [duration] ms, then tells [listener]. Each bit of [defaults]
     * that is set takes the default for [from], [to] and [duration] in turn (a fade of 300 ms).
     */
    @JvmStatic
    fun animate(view: View, from: Float, to: Float, duration: Int, hide: Boolean,
                listener: Animation.AnimationListener?, defaults: Int, unused: Any?) {
        val start = if (defaults and 1 != 0) (if (hide) 1f else 0f) else from
        val end = if (defaults and 2 != 0) (if (hide) 0f else 1f) else to
        val animation = AlphaAnimation(start, end)
        animation.duration = if (defaults and 4 != 0) 300L else duration.toLong()
        animation.setAnimationListener(listener)
        view.startAnimation(animation)
    }

    /** Fades the view out ([hide]) or in, with the default timing. */
    fun View.animateFade(hide: Boolean = false) = animate(this, 0f, 0f, 0, hide, null, 7, null)
}
