/*
 * Checks two custom views built outside a layout inflater and finished by the reflective `inflate`
 * helper before any assertion. InputHolderView is built from a Robolectric attribute set and must
 * show its caption, icon and arrow both from XML and from its setters. LogoView must end with the
 * package's application icon in its first image slot once `loadLogos` has run.
 */
package com.zalrodor.provider.view.customView

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrodor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class CustomViewsTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own started Activity as
     * the views' context and, for LogoView, as the window it is attached to.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Builds the view from XML attributes and finishes its inflation, as the layout inflater does. */
    private fun <T : View> inflate(view: T): T {
        // `onFinishInflate` is protected and declared on View, so it is looked up there and made
        // accessible; the reflective call still dispatches to the subclass's override.
        View::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(view)
        return view
    }

    @Test
    fun inputHolderShowsItsAttributesAndSetters() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.holderLabel, "Card number")
            .addAttribute(R.attr.holderIcon, "@android:drawable/ic_menu_add")
            .addAttribute(R.attr.holderNoArrow, "false")
            .build()
        val view = inflate(InputHolderView(activity, attrs))
        assertEquals("Card number", view.findViewById<TextView>(R.id.txt_caption).text.toString())
        assertNotNull(view.findViewById<ImageView>(R.id.img_icon).drawable)
        // `holderNoArrow` set to false keeps the arrow visible.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.img_arrow).visibility)

        view.caption = "Expiry"
        view.arrowVisible = false
        assertEquals("Expiry", view.findViewById<TextView>(R.id.txt_caption).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.img_arrow).visibility)

        // With `holderNoArrow` true the arrow is GONE from the start, without any setter being
        // called.
        val hidden = Robolectric.buildAttributeSet().addAttribute(R.attr.holderNoArrow, "true").build()
        assertEquals(View.GONE, inflate(InputHolderView(activity, hidden)).findViewById<View>(R.id.img_arrow).visibility)
    }

    @Test
    fun logoViewPutsTheAppIconInTheLauncherSlot() {
        val view = inflate(LogoView(activity, Robolectric.buildAttributeSet().build()))
        activity.setContentView(view)
        // The icon is installed after the view is built and attached, and the test expects
        // `loadLogos` to pick it up.
        shadowOf(activity.packageManager).setApplicationIcon(activity.packageName, ColorDrawable(Color.BLUE))
        view.loadLogos("http://127.0.0.1:9/merchant.png")
        val launcher = view.findViewById<ImageView>(R.id.img_merchant) // the layout's first slot
        // The drawable arrives asynchronously, so the main looper is idled until it is set.
        waitFor { launcher.drawable != null }
        assertNotNull(launcher.drawable)
        assertNull(view.findViewById<ImageView>(R.id.img_launcher).drawable)
    }
}
