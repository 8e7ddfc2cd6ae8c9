/*
 * A FrameLayout that, once inflated, adds a layout holding two image views, then loads into them a
 * merchant image from a URL and the app's own icon. loadLogos only fills views already found in
 * onFinishInflate, so before inflation it loads nothing. Any failure, checked or not, is rethrown
 * unchanged without being declared.
 */
package com.zalrodor.provider.view.customView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalrodor.R;
import com.zalrodor.provider.core.ProviderUtils;

public final class LogoView extends FrameLayout
{

    private ImageView launcherImage;

    private ImageView merchantImage;

    public LogoView(Context context)
    {
        super(context);
    }

    public LogoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LogoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public LogoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void loadLogos(String merchantIconUrl)
    {
        try
        {
            // The icon is read even when neither image view exists. getApplicationIcon can throw a
            // checked exception, which the catch passes on as is.
            Drawable appIcon = getContext().getPackageManager().getApplicationIcon(getContext().getPackageName());
            if (merchantImage != null)
            {
                ProviderUtils.loadImage(merchantImage, merchantIconUrl, true);
            }
            if (launcherImage != null)
            {
                ProviderUtils.loadImage(launcherImage, appIcon, true);
            }
        }
        catch (Throwable thrown)
        {
            // sneakyThrow never returns; the throw keyword is only there so the compiler accepts
            // the statement.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Inflated with a null root and added afterwards, so the layout's root joins this frame
        // with default layout params.
        View view = inflate(getContext(), R.layout.logo_view, null);

        // Fields are bound to the ids exactly as written here: launcherImage to img_merchant and
        // merchantImage to img_launcher.
        launcherImage = view.findViewById(R.id.img_merchant);
        merchantImage = view.findViewById(R.id.img_launcher);
        addView(view);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the original throwable is thrown without
        // wrapping.
        throw (T) thrown;
    }
}
