/*
 * Follows a payment to its receipt through the launcher's sheet. A contract result intent
 * delivered to the sheet's fragments leads to a receipt screen that replaces every other screen,
 * and its status text follows PaymentServer.paid. A paid result also reaches the host as receipt
 * JSON in the ZP_RECEIPT log. With showInvoice false the activity finishes instead, and a callback
 * deep link sent to the running activity is forwarded to the server's sheet result call.
 */
package app.payment.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.widget.TextView
import app.emtiyaz.MainActivity
import app.network.ApiClient
import app.payment2.PaymentRequest
import channel.ChannelCall
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zalrodor.LauncherActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import payment.screen.PaymentResultFragment
import server.PaymentServer
import server.SheetRoutes
import testing.launchSheet
import testing.screensOf
import testing.IgnoredAnswer
import testing.sheetOf
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class PaymentResultTest {

    private val app = RuntimeEnvironment.getApplication()
    private val payment = """{"merchant_name":"Book Shop","amount":125000,"description":"Two books","type":"payment",
        "token":"tok-1","payment_methods":[{"title":"Wallet","provider":"contract","status":"available"}]}"""

    @Before
    fun server() {
        ApiClient.baseUrl = PaymentServer.start()
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.BLUE))
    }

    @After
    fun reset() {
        // paid is shared server state, so resetting it keeps one test's paid payment from leaking
        // into the next.
        PaymentServer.paid = false
    }

    /** Waits for the method list of the sheet that [c] opened. */
    private fun listed(c: ActivityController<LauncherActivity>): ActivityController<LauncherActivity> {
        // The sheet's ItemListFragment showing marks the method list as up, so results are sent
        // only after it.
        waitFor { sheetOf(c.get()).childFragmentManager.findFragmentByTag("ItemListFragment") != null }
        return c
    }

    /**
     * Delivers a result as if the contract screen had returned one: request code -1, result code
     * -1 (RESULT_OK), and an intent with the contract result action and a result uri carrying the
     * authority.
     */
    private fun contractResult(c: ActivityController<LauncherActivity>, authority: String) =
        LauncherActivity.dispatchActivityResultToFragments(c.get().supportFragmentManager.fragments, -1, -1,
            Intent("com.zalrodor.provider.contract.payment.result", Uri.parse("${ApiClient.baseUrl}/contract/result?Authority=$authority")))

    private fun receiptStatus(c: ActivityController<LauncherActivity>): String {
        waitFor { sheetOf(c.get()).childFragmentManager.fragments.any { it is PaymentResultFragment } }
        val receipt = sheetOf(c.get()).childFragmentManager.fragments.first { it is PaymentResultFragment }
        // screensOf must list the receipt alone.
        assertEquals(listOf("PaymentResultFragment"), screensOf(sheetOf(c.get())))
        return receipt.requireView().findViewById<TextView>(com.zalrodor.R.id.status_msg_tv).text.toString()
    }

    @Test
    fun paidContractResultShowsOkReceiptAndReachesTheHost() {
        val authority = SheetRoutes.issue(payment)
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host.onMethodCall(ChannelCall("zalrodorMPG", mapOf("authority" to authority, "darkMode" to false, "zpToken" to "tok-1")),
            IgnoredAnswer)
        val c = listed(Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(host).nextStartedActivity).setup())
        // Set after the list loads and before the result is sent, so the server treats the payment
        // as paid when the result arrives.
        PaymentServer.paid = true
        contractResult(c, authority)
        assertEquals(app.getString(com.zalrodor.R.string.zp_sdk_status_true), receiptStatus(c))
        // single fails the test unless exactly one receipt was logged.
        val receipt = JSONObject(ShadowLog.getLogsForTag("ZP_RECEIPT").single().msg)
        assertEquals(authority, receipt.getString("authority"))
        assertEquals("OK", receipt.getString("status"))
    }

    @Test
    fun unpaidResultShowsNotOkAndNoInvoiceFinishes() {
        val authority = SheetRoutes.issue(payment)
        val withInvoice = listed(launchSheet(authority))
        contractResult(withInvoice, authority)
        assertEquals(app.getString(com.zalrodor.R.string.zp_sdk_status_false), receiptStatus(withInvoice))

        val noInvoice = listed(launchSheet(authority, showInvoice = false))
        contractResult(noInvoice, authority)
        // Without the invoice, the activity finishing is the outcome.
        waitFor { noInvoice.get().isFinishing }
        // The closed sheet leaves no receipt observer behind on its view model.
        val viewModel = sheetOf(noInvoice.get()).viewModel!!
        noInvoice.pause().stop().destroy()
        assertFalse(viewModel.receiptEvent.hasObservers())
    }

    @Test
    fun returnDeepLinkReachesTheSheetRebuilt() {
        val authority = SheetRoutes.issue(payment)
        val c = listed(launchSheet(authority))
        // The bank sends the user to the payment's callback url with its two parameters added.
        val request = Gson().fromJson("""{"CallbackURL":"https://shop.example/cb"}""", PaymentRequest::class.java)
        // Reads the callback url back through PaymentRequest's own serialization, under its
        // callback_url key.
        val callback = JSONObject(request.toSerialize()).getString("callback_url")
        // newIntent hands the deep link to the running activity rather than starting a new one.
        c.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$callback&Authority=$authority&Status=OK")))
        val sent = { PaymentServer.calls.lastOrNull { it.path == "/pg/v4/sheet/result.json" && it.body.contains(authority) } }
        waitFor { sent() != null }
        val result = JsonParser.parseString(sent()!!.body).asJsonObject
        // The forwarded result uses the ipg result action, unlike the contract action of the other
        // tests.
        assertEquals("com.zalrodor.provider.ipg.payment.result", result.get("action").asString)
        assertEquals("https://shop.example/cb?Authority=$authority&Status=OK", result.get("uri").asString)
        // Any status text passes; this checks only that a receipt screen follows.
        assertTrue(receiptStatus(c).isNotEmpty())
    }
}
