/*
 * Robolectric tests of ShaparakMobilePaymentActivity, opened by a VIEW intent on a URI that
 * MpgRoutes issues for a merchant, an amount and a timer length. Helpers fill the card in as a
 * user does. The PAN and expiry are set directly, while CVV2 and PIN are entered by clicking keys
 * of the SafeKeyboard dialog, found by its tag and by each key's text. The tests cover a paid
 * result, the per-field errors, the OTP button and its countdown, an unpaid answer, the timer's
 * end, PAN formatting and checking, and PaymentInfo's equality and toString.
 */
package com.zalrodor.provider.mpg

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.json.fromJson
import app.network.ApiClient
import com.zalrodor.provider.core.ButtonProgress
import com.zalrodor.provider.mpg.model.PaymentInfo
import com.zalrodor.provider.mpg.views.ZVDateInputEditText
import com.zalrodor.provider.mpg.views.ZVInputEditText
import com.zalrodor.safekeyboard.SafeKeyboard
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.MpgRoutes
import server.PaymentServer
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ShaparakMobilePaymentActivityTest {

    /**
     * A card number that passes the field's check. Changing only its last digit to 6 makes it
     * fail, as the last test shows.
     */
    private val card = "6037991122334455"

    @Before
    fun server() {
        ApiClient.baseUrl = PaymentServer.start()
        // Payments are answered as unpaid unless a test sets paid.
        PaymentServer.paid = false
    }

    private fun open(seconds: Int = 600): ShaparakMobilePaymentActivity {
        // MpgRoutes.issue returns the URI as a string; seconds sets the payment timer, 600 by
        // default.
        val uri = Uri.parse(MpgRoutes.issue("Book shop", 1250000, seconds))
        val activity = Robolectric.buildActivity(ShaparakMobilePaymentActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
        // The screen counts as ready once the merchant name text is non-empty.
        waitFor { activity.findViewById<TextView>(R.id.txt_merchant_name).text.isNotEmpty() }
        return activity
    }

    private fun Activity.field(id: Int) = findViewById<ZVInputEditText>(id)

    /**
     * The keyboard is a DialogFragment under SafeKeyboard.TAG; the cast fails if none is attached.
     */
    private fun Activity.keypad() = (this as ShaparakMobilePaymentActivity).supportFragmentManager
        .findFragmentByTag(SafeKeyboard.TAG) as DialogFragment

    /** Presses the safe keyboard's key that reads [key]. */
    private fun Activity.press(key: String) {
        // Every child of the keyboard's root view is taken as a Button; first throws if no key
        // reads the given text.
        val keys = keypad().requireView() as ViewGroup
        (0 until keys.childCount).map { keys.getChildAt(it) as Button }.first { it.text == key }.performClick()
    }

    /** Taps the field, then its digits on the safe keyboard. */
    private fun Activity.typeSafely(id: Int, digits: String) {
        // Clicking the inner edit text brings up the safe keyboard, and idling lets it attach
        // before any key is pressed.
        field(id).edt.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        for (digit in digits) press("$digit")
    }

    /** Fills the card in as a user does: the valid card number brings the safe keyboard up on CVV2, then Next to PIN. */
    private fun Activity.fill(pin: String = "12345", cvv: String = "123") {
        field(R.id.edt_pan).setText(card)
        findViewById<ZVDateInputEditText>(R.id.edt_date).setText("12/30")
        // One second of looper time lets the keyboard attach on CVV2 before the first key press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        for (digit in cvv) press("$digit")
        press("Next")
        // 300 ms lets the move to the PIN field settle before the PIN digits are pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        for (digit in pin) press("$digit")
    }

    /**
     * A field's error is its first visible child whose class is exactly TextView. Subclasses, such
     * as an edit text, are skipped, and the result is null when no such child is visible.
     */
    private fun errorOf(field: ViewGroup) = (0 until field.childCount).map { field.getChildAt(it) }
        .firstOrNull { it.javaClass == TextView::class.java && it.visibility == View.VISIBLE }?.let { (it as TextView).text.toString() }

    private fun calls(path: String) = PaymentServer.calls.count { it.path == path }

    @Test
    fun paysAndReturnsTheMpgResult() {
        val activity = open()
        // The amount 1250000 shows grouped with commas, followed by IRR.
        assertEquals("Pay 1,250,000 IRR", activity.findViewById<TextView>(R.id.btn_pay).text.toString())
        waitFor { activity.findViewById<android.widget.ImageView>(R.id.img_psp).drawable != null }
        activity.fill()
        // After filling, focus stays on PIN with the keyboard still showing, and the field's text
        // holds the raw digits.
        assertTrue(activity.field(R.id.edt_pin).edt.isFocused)
        assertTrue(activity.keypad().dialog!!.isShowing)
        assertEquals("12345", activity.field(R.id.edt_pin).text)
        PaymentServer.paid = true
        activity.findViewById<View>(R.id.btn_pay).performClick()
        // With paid set, the activity finishes with RESULT_OK and an intent whose data URI carries
        // status=paid.
        waitFor { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("com.zalrodor.provider.mpg.payment.result", result.action)
        assertTrue(result.data.toString().contains("status=paid"))
    }

    @Test
    fun paymentInfoHashesAsItEqualsAndPrintsNoSecret() {
        // The JSON also carries a secret; toString must show neither it nor the token.
        val json = """{"token":"tok-9","id":"77","amount":5,"description":"Two books","secret":"s3cret"}"""
        val info = json.fromJson(PaymentInfo::class.java)
        // Two parses of the same JSON must be equal and hash alike, which the HashSet lookup
        // relies on. Adding a merchant makes the result unequal to the version without one.
        assertTrue(hashSetOf(info).contains(json.fromJson(PaymentInfo::class.java)))
        val withMerchant = json.replace("{", """{"merchant":{"name":"Book shop"},""")
        assertEquals(withMerchant.fromJson(PaymentInfo::class.java).hashCode(), withMerchant.fromJson(PaymentInfo::class.java).hashCode())
        assertNotEquals(info, withMerchant.fromJson(PaymentInfo::class.java))
        assertFalse(info.toString().contains("s3cret") || info.toString().contains("tok-9"))
    }

    @Test
    fun eachFieldShowsItsError() {
        val activity = open()
        val before = calls("/mpg/v1/pay")
        // Pressing pay with every field empty shows all four errors at once.
        activity.findViewById<View>(R.id.btn_pay).performClick()
        assertEquals("Invalid card number", errorOf(activity.field(R.id.edt_pan)))
        assertEquals("The PIN has 5 to 12 digits", errorOf(activity.field(R.id.edt_pin)))
        assertEquals("The CVV2 has 3 or 4 digits", errorOf(activity.field(R.id.edt_cvv)))
        assertEquals("Invalid expiry date", errorOf(activity.field(R.id.edt_date)))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Second round: a valid PAN, but a 4-digit PIN, a 5-digit CVV2 and month 13. The PAN error
        // clears while the other three stay.
        activity.fill(pin = "1234", cvv = "12345")
        activity.findViewById<ZVDateInputEditText>(R.id.edt_date).setText("13/30")
        activity.findViewById<View>(R.id.btn_pay).performClick()
        assertNull(errorOf(activity.field(R.id.edt_pan)))
        assertEquals("The PIN has 5 to 12 digits", errorOf(activity.field(R.id.edt_pin)))
        assertEquals("The CVV2 has 3 or 4 digits", errorOf(activity.field(R.id.edt_cvv)))
        assertEquals("Invalid expiry date", errorOf(activity.field(R.id.edt_date)))
        // Neither press of pay reached /mpg/v1/pay.
        assertEquals(before, calls("/mpg/v1/pay"))
    }

    @Test
    fun otpNeedsPanAndCvv2ThenCountsDown() {
        val activity = open()
        val otp = activity.findViewById<ButtonProgress>(R.id.btn_otp)
        otp.performClick()
        // With neither the PAN nor CVV2 entered, the button only shows a toast. With the PAN
        // alone, it still sends no request.
        assertEquals("Enter the card number and CVV2 first", ShadowToast.getTextOfLatestToast())
        activity.field(R.id.edt_pan).setText(card)
        otp.performClick()
        assertEquals(0, calls("/mpg/v1/otp"))

        // CVV2 typed on the safe keyboard completes what the OTP request needs.
        activity.typeSafely(R.id.edt_cvv, "123")
        otp.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "The one-time password was sent" }
        assertEquals(1, calls("/mpg/v1/otp"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two seconds in, the label reads 01:5x. A click during the countdown sends nothing, and
        // 120 s later the label is back to Request OTP.
        assertTrue(otp.text.matches(Regex("01:5\\d")))
        otp.performClick()
        assertEquals(1, calls("/mpg/v1/otp"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        assertEquals("Request OTP", otp.text)

        // A second request: "sent" once, only after the server's answer, and the countdown again
        val toasts = ShadowToast.shownToastCount()
        otp.performClick()
        // The "sent" toast doesn't come from the click itself. The toast count is unchanged right
        // after the click, rises only once the server answers, and rises by exactly one.
        assertEquals(toasts, ShadowToast.shownToastCount())
        waitFor { ShadowToast.shownToastCount() > toasts }
        assertEquals(2, calls("/mpg/v1/otp"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("The one-time password was sent", ShadowToast.getTextOfLatestToast())
        assertTrue(otp.text.matches(Regex("01:5\\d")))
    }

    @Test
    fun unpaidShowsTheErrorAndClearsPinAndCvv2() {
        val activity = open()
        activity.fill()
        activity.findViewById<View>(R.id.btn_pay).performClick()
        // With paid still false, the server answers unpaid. The toast carries that reason, PIN and
        // CVV2 are cleared, the PAN is kept, and the screen stays open.
        waitFor { ShadowToast.getTextOfLatestToast() == "The payment was not completed: unpaid" }
        assertEquals("", activity.field(R.id.edt_pin).text)
        assertEquals("", activity.field(R.id.edt_cvv).text)
        assertEquals(card, activity.field(R.id.edt_pan).text)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun timerEndFinishesTheScreen() {
        // With a 3 s timer, the label reads 00:0x after 1 s, and the activity has finished once 4
        // s have passed.
        val activity = open(seconds = 3)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(activity.isFinishing)
        assertTrue(activity.findViewById<TextView>(R.id.txt_timer).text.startsWith("00:0"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cardNumberIsFormattedCheckedAndReported() {
        val pan = open().field(R.id.edt_pan)
        var reported = 0
        // Counts calls of the PAN-valid callback, which must fire only for a valid number.
        pan.onPanValidEventAction = { reported++ }
        // 14 digits are shown in dashed groups of four and are not valid.
        pan.setText("60379911223344")
        assertEquals("6037-9911-2233-44", pan.edt.text.toString())
        assertFalse(pan.isValid())
        // With 16 digits but a different last digit, the number is still invalid. text returns the
        // digits without dashes.
        pan.setText("6037991122334456")
        assertEquals("6037991122334456", pan.text)
        assertFalse(pan.isValid())
        assertEquals(0, reported)
        pan.setText(card)
        assertEquals("6037-9911-2233-4455", pan.edt.text.toString())
        assertTrue(pan.isValid())
        assertEquals(1, reported)
    }
}
