package animation

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.zalrodor.R

/** The screens' fades: alpha from one value to another, once, or with [loop] twice over; either way it ends at the second value. */
object ViewAnimator {

    @JvmStatic
    @JvmOverloads
    fun fade(view: View, from: Float, to: Float, duration: Long, loop: Boolean = false) {
        (view.getTag(R.id.za_fade_animator) as? ValueAnimator)?.cancel()
        val animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to).setDuration(duration)
        if (loop) {
            animator.repeatCount = 1
            animator.repeatMode = ValueAnimator.RESTART
        }
        view.setTag(R.id.za_fade_animator, animator)
        animator.start()
    }

    /** Fades the view out and hides it (gone) or shows and fades it in, then runs [onStop]. */
    @JvmStatic
    fun visibility(view: View, gone: Boolean, onStop: Runnable) {
        if (!gone) view.visibility = View.VISIBLE
        view.animate().alpha(if (gone) 0f else 1f).setDuration(300).withEndAction {
            if (gone) view.visibility = View.GONE
            onStop.run()
        }
    }
}

fun View.animateAlpha(from: Float = 0f, to: Float = 1f, duration: Long = 300, loop: Boolean = false) =
    ViewAnimator.fade(this, from, to, duration, loop)
