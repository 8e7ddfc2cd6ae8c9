/*
 * A horizontal LinearLayout that shows either a text caption or an indeterminate spinner, and
 * animates between them. The constructors that take attributes create both child views and apply
 * the styled text, background, text color and progress tint. The children are added only in
 * onFinishInflate, so they appear when the view is inflated from XML. showProgress and
 * hideProgress both go through setProgressVisibility, which blocks clicks while the spinner shows
 * and swaps the two children when the caption's animation ends.
 */
package com.zalrodor.provider.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.zalrodor.R;

public final class ButtonProgress extends LinearLayout
{

    private String text = "";
    /**
     * -1 is the value a getter returns until an attribute or setter assigns one; setTextColor and
     * setProgressColor may also store null.
     */
    private Integer textColor = -1;
    /**
     * Three cases matter to setBackgroundResourceId: -1 leaves the current background, null clears
     * it, and any other id loads a drawable.
     */
    private Integer backgroundResourceId = -1;
    private boolean progressVisibility;
    private Integer progressColor = -1;
    private TextView caption;
    private ProgressBar progressBar;


    public ButtonProgress(Context context)
    {
        super(context);
    }

    public ButtonProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Passes 0 rather than a style attribute, so the caption gets no default style from here.
        applyAttributes(attrs, 0);
    }

    public ButtonProgress(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, 0);
    }


    private void applyAttributes(AttributeSet attrs, int defStyleAttr)
    {
        // Both children are created before any setter runs, because every setter below writes
        // straight into caption or progressBar.
        caption = new TextView(getContext(), null, defStyleAttr);
        progressBar = new ProgressBar(getContext());
        // Null only without a context, and every read below checks for it.
        TypedArray styledAttributes = getContext() != null? getContext().obtainStyledAttributes(attrs, R.styleable.ButtonProgress):null;
        try
        {
            setText(styledAttributes != null? styledAttributes.getString(R.styleable.ButtonProgress_android_text):null);
            // A missing background attribute falls back to the platform's default button drawable;
            // null styled attributes pass null, which clears the background.
            setBackgroundResourceId(styledAttributes != null? styledAttributes.getResourceId(R.styleable.ButtonProgress_android_background, android.R.drawable.btn_default):null);
            // A missing text color gives opaque white.
            Integer color = styledAttributes != null? styledAttributes.getColor(R.styleable.ButtonProgress_android_textColor, Color.WHITE):null;
            if (color == null)
            {
                // without styled attributes the colors keep their defaults; the failure is only reported below
                throw new NullPointerException();
            }
            setTextColor(color);
            // The progress tint also defaults to opaque white when the attribute is absent.
            setProgressColor(styledAttributes.getColor(R.styleable.ButtonProgress_android_progressTint, Color.WHITE));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Recycled after the try, so it is released even when reading an attribute threw.
        if (styledAttributes != null)
            styledAttributes.recycle();
    }

    private void addChildViews()
    {
        // The spinner is added before the caption. Only one of them is visible at a time and a
        // GONE child takes no space, so the visible one stays centered.
        addView(getProgressBar());
        addView(getTextView());
    }


    private ProgressBar getProgressBar()
    {
        LinearLayout.LayoutParams progressParams;
        // A fixed 40dp square, kept GONE until progress is shown.
        progressParams = new LinearLayout.LayoutParams(ProviderUtils.dpToPx(40), ProviderUtils.dpToPx(40));
        progressParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressParams);
        progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    private TextView getTextView()
    {
        final LinearLayout.LayoutParams captionParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        captionParams.setMargins(ProviderUtils.dpToPx(0), 0, ProviderUtils.dpToPx(0), 0);
        captionParams.gravity = Gravity.CENTER;
        caption.setLayoutParams(captionParams);
        caption.setGravity(Gravity.CENTER);
        return caption;
    }


    public void showProgress()
    {
        setProgressVisibility(true);
    }


    public void hideProgress()
    {
        setProgressVisibility(false);
    }


    public Integer getBackgroundResourceId()
    {
        return backgroundResourceId;
    }


    public Integer getProgressColor()
    {
        return progressColor;
    }


    public boolean getProgressVisibility()
    {
        return progressVisibility;
    }


    public String getText()
    {
        return text;
    }


    public Integer getTextColor()
    {
        return textColor;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        addChildViews();
    }



    public void setBackgroundResourceId(Integer backgroundResourceId)
    {
        this.backgroundResourceId = backgroundResourceId;
        // Example: -1 skips setBackground entirely, null passes null to clear it, and an id such
        // as android.R.drawable.btn_default is resolved through AppCompatResources.
        if (this.backgroundResourceId == null || this.backgroundResourceId != -1)
        {
            setBackground(backgroundResourceId != null? AppCompatResources.getDrawable(getContext(), backgroundResourceId):null);
        }
    }


    public void setProgressColor(Integer progressColor)
    {
        this.progressColor = progressColor;
        if (progressColor != null)
        {
            // MULTIPLY tints the spinner's indeterminate drawable; a null color is stored but
            // leaves the drawable untouched.
            progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
        }
    }


    public void setProgressVisibility(boolean progressVisibility)
    {
        this.progressVisibility = progressVisibility;
        // Clicks are refused while the spinner is shown and restored when it is hidden.
        setClickable(!progressVisibility);
        // The visibility swap is not done here but in the listener's onAnimationEnd, so the old
        // child stays visible until the animation ends.
        LoadingOverlay.animate(caption, 0.0f, 0.0f, 0, progressVisibility, new Animation.AnimationListener()
        {
         @Override
         public void onAnimationStart(Animation animation)
         {
         }

         @Override
         public void onAnimationEnd(Animation animation)
         {
            // The listener uses the value captured for this call. If calls overlap, each ending
            // animation applies its own state, not the latest one.
            if (progressVisibility)
            {
             caption.setVisibility(View.GONE);
             progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
             caption.setVisibility(View.VISIBLE);
             progressBar.setVisibility(View.GONE);
            }
         }
         @Override
         public void onAnimationRepeat(Animation animation)
         {
         }
        }, 7, null);
    }

    public void setText(String text)
    {
        this.text = text;
        caption.setText(text);
    }


    public void setTextColor(Integer textColor)
    {

        // A null color is stored, but the caption keeps whatever color it already had.
        if (textColor != null)
        {
            caption.setTextColor(textColor);
        }
        this.textColor = textColor;
    }

}
