/*
 * Robolectric tests of MobilePaymentGatewayActivity, opened with an mpg URI carrying a random
 * token. The first test walks through the states the server answers one after another; the others
 * cover the offline case and a rejected token. Progress is read from what the activity leaves
 * behind: the PanFragment and its field error, the next started activity and its data, the
 * access_key saved in the mpg preferences, and the visibility of the internet-error caption.
 */
package com.zalrodor.provider.mpg

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.network.ApiClient
import com.zalrodor.provider.fragment.PanFragment
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.lifecycle.ViewModelProvider
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.PaymentServer
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class MobilePaymentGatewayActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh random token in its URI.
     */
    private val uri = Uri.parse("zalrodor://mpg?token=" + UUID.randomUUID())

    @Before
    fun startServer() {
        ApiClient.baseUrl = PaymentServer.start()
        // AndroidX keeps its view-model factory with the Application of the first test that made one;
        // each test has its own Application, whose preferences this test reads.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    /**
     * setup runs the activity through create, start and resume, so its startup work has begun when
     * this returns.
     */
    private fun open(intent: Intent = Intent(app, MobilePaymentGatewayActivity::class.java).setData(uri)) =
        Robolectric.buildActivity(MobilePaymentGatewayActivity::class.java, intent).setup().get()

    private fun MobilePaymentGatewayActivity.caption() = findViewById<View>(R.id.txtCaptionInternetError)

    /**
     * Returns null until the gateway has saved a key.
     */
    private fun accessKey() = app.getSharedPreferences("mpg", Context.MODE_PRIVATE).getString("access_key", null)

    @Test
    fun eachStateTheServerAnswersShowsOnTheScreen() {
        // First activation: the card screen, which activates the token and starts the gateway again
        val first = open()
        waitFor { first.findViewById<View>(R.id.input_pan) != null }
        assertTrue(first.supportFragmentManager.findFragmentById(R.id.container) is PanFragment)
        val pan = first.findViewById<EditText>(R.id.input_pan)
        // A 4-digit number must put an error on the field before the 16-digit one is tried.
        pan.setText("1234")
        first.findViewById<View>(R.id.btn_activate).performClick()
        waitFor { pan.error != null }
        pan.setText("6037991234567890")
        first.findViewById<View>(R.id.btn_activate).performClick()
        waitFor { first.isFinishing }
        // The restart intent keeps the original URI, token included; the next step reopens the
        // gateway with it.
        val restart = shadowOf(first).nextStartedActivity
        assertEquals(uri, restart.data)

        // Need login: the access key the server handed out is saved
        open(restart)
        waitFor { accessKey() != null }

        // Token: the saved key lets the gateway through to the card entry
        val third = open()
        waitFor { third.isFinishing }
        val next = shadowOf(third).nextStartedActivity
        // With a saved key, the gateway hands over to ShaparakMobilePaymentActivity and passes the
        // same URI on.
        assertEquals("com.zalrodor.provider.mpg.ShaparakMobilePaymentActivity", next.component!!.className)
        assertEquals(uri, next.data)

        // Domain: online, but the server can't be reached
        ApiClient.baseUrl = "http://127.0.0.1:1"
        val fourth = open()
        waitFor { fourth.caption().visibility == View.VISIBLE }
    }

    @Test
    fun withoutNetworkTheCaptionShowsAndNothingIsAsked() {
        // A null active network makes ConnectivityManager report the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val calls = PaymentServer.calls.size
        val activity = open()
        waitFor { activity.caption().visibility == View.VISIBLE }
        // The server's call count is the same as before opening, so no request was made while
        // offline.
        assertEquals(calls, PaymentServer.calls.size)
    }

    @Test
    fun aTokenTheServerRejectsLeavesTheScreenAsItIs() {
        val calls = PaymentServer.calls.size
        // The token parameter is present but empty.
        val activity = open(Intent(app, MobilePaymentGatewayActivity::class.java).setData(Uri.parse("zalrodor://mpg?token=")))
        waitFor { PaymentServer.calls.size > calls }
        // After the request is seen, ten more rounds of idling with 25 ms sleeps let any late
        // reaction to the answer show before the checks.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        assertEquals(View.GONE, activity.caption().visibility)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(accessKey())
    }
}
