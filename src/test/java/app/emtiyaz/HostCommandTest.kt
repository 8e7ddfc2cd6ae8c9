/*
 * Checks how the host activity handles channel calls. A "zalrodorMPG" call with an authority
 * issued by the test server starts LauncherActivity with night mode, invoice and authority extras,
 * and that activity's sheet then shows the payment's merchant name; a call of any other name
 * starts nothing. Each test points ApiClient at a freshly started test server.
 */
package app.emtiyaz

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import app.network.ApiClient
import app.payment2.MerchantAuthority
import channel.ChannelCall
import com.zalrodor.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payment.screen.PaymentHeaderFragment
import server.PaymentServer
import server.SheetRoutes
import testing.IgnoredAnswer
import testing.sheetOf
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class HostCommandTest {

    /**
     * The payment the server returns for an issued authority, with one available contract method.
     */
    private val payment = """{"merchant_name":"Book Shop","amount":125000,"description":"Two books","type":"payment",
        "token":"tok-1","payment_methods":[{"title":"Wallet","provider":"contract","status":"available"}]}"""

    @Before
    fun server() {
        ApiClient.baseUrl = PaymentServer.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.BLUE))
    }

    private fun send(method: String, authority: String): MainActivity {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host.onMethodCall(ChannelCall(method, mapOf("authority" to authority, "darkMode" to true, "zpToken" to "tok-1")),
            IgnoredAnswer)
        return host
    }

    @Test
    fun zalrodorMpgStartsTheSheet() {
        val authority = SheetRoutes.issue(payment)
        // nextStartedActivity reads the intent the host started without running it.
        val started = shadowOf(send("zalrodorMPG", authority)).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, started.component!!.className)
        // darkMode true in the call arrives here as night mode 2.
        assertEquals(2, started.getIntExtra("EXTRA_NIGHT_MODE", 0))
        assertTrue(started.getBooleanExtra("EXTRA_SHOW_INVOICE", false))
        assertEquals(authority, (started.getSerializableExtra("EXTRA_PURCHASE_REQUEST") as MerchantAuthority).authority)

        // The started intent is replayed into a real LauncherActivity to see the sheet load.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, started).setup().get()
        val sheet = sheetOf(launcher)
        // The header fills in only after the payment is fetched, so the check polls until the
        // merchant name shows.
        waitFor {
            val header = sheet.childFragmentManager.findFragmentByTag("PaymentHeaderFragment") as PaymentHeaderFragment?
            header?.txtMerchantName?.text == "Book Shop"
        }
    }

    @Test
    fun otherMethodStartsNothing() {
        // The same arguments under another method name start no activity.
        assertNull(shadowOf(send("zalrodorIPG", SheetRoutes.issue(payment))).nextStartedActivity)
        // A call of another name needs none of the command's arguments.
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host.onMethodCall(ChannelCall("getPlatformVersion", null), IgnoredAnswer)
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
