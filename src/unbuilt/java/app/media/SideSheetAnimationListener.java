/*
 * Animates a side sheet's content margin from a start value down to 0, setting each frame's margin
 * through the sheet's delegate and then relaying out the content view.
 */
package app.media;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import animation.Interpolation;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final View content;
    public final ViewGroup.MarginLayoutParams margins;
    /**
     * Margin at the animation's start; the margin reaches 0 as the animated fraction reaches 1.
     */
    public final int startValue;
    public final SideSheetBehavior sheet;

    public SideSheetAnimationListener(SideSheetBehavior sideSheetBehavior, ViewGroup.MarginLayoutParams marginLayoutParams, int startValue, View view) {
        this.sheet = sideSheetBehavior;
        this.margins = marginLayoutParams;
        this.startValue = startValue;
        this.content = view;
    }

    /**
     * The margin moves between startValue and 0 by the animated fraction. requestLayout makes each
     * new margin take effect.
     */
    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The delegate is fetched from the sheet on every frame instead of being kept in a field.
        SheetDelegate delegate = this.sheet.a;
        float fraction = valueAnimator.getAnimatedFraction();
        int margin = Interpolation.lerp(fraction, this.startValue, 0);
        delegate.setMargin(this.margins, margin);
        this.content.requestLayout();
    }
}
