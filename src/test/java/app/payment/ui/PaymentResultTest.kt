package app.payment.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.emtiyaz.MainActivity
import app.network.ApiClient
import app.payment2.MerchantAuthority
import app.payment2.PaymentRequest
import channel.ChannelCall
import channel.ChannelResult
import com.google.gson.Gson
import com.zalrodor.LauncherActivity
import contract.Contract
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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
import server.ResultRoutes
import server.SheetRoutes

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
        PaymentServer.paid = false
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /** Opens the sheet for [intent] and waits for its method list. */
    private fun open(intent: Intent): ActivityController<LauncherActivity> {
        val c = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup()
        waitFor { sheet(c).childFragmentManager.findFragmentByTag("ItemListFragment") != null }
        return c
    }

    private fun direct(authority: String, invoice: Boolean) = Intent(app, LauncherActivity::class.java)
        .putExtra("EXTRA_SHOW_INVOICE", invoice).putExtra("EXTRA_PURCHASE_REQUEST", MerchantAuthority(authority))
        .putExtra("EXTRA_CONTRACT", Contract("tok-1"))

    private fun sheet(c: ActivityController<LauncherActivity>) =
        c.get().supportFragmentManager.findFragmentByTag(PaymentFragment::class.java.name) as PaymentFragment

    private fun contractResult(c: ActivityController<LauncherActivity>, authority: String) =
        LauncherActivity.dispatchActivityResultToFragments(c.get().supportFragmentManager.fragments, -1, -1,
            Intent("com.zalrodor.provider.contract.payment.result", Uri.parse("${ApiClient.baseUrl}/contract/result?Authority=$authority")))

    private fun receiptStatus(c: ActivityController<LauncherActivity>): String {
        waitFor { sheet(c).childFragmentManager.fragments.any { it is PaymentResultFragment } }
        val receipt = sheet(c).childFragmentManager.fragments.first { it is PaymentResultFragment }
        return receipt.requireView().findViewById<TextView>(com.zalrodor.R.id.status_msg_tv).text.toString()
    }

    @Test
    fun paidContractResultShowsOkReceiptAndReachesTheHost() {
        val authority = SheetRoutes.issue(payment)
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host.onMethodCall(ChannelCall("zalrodorMPG", mapOf("authority" to authority, "darkMode" to false, "zpToken" to "tok-1")),
            object : ChannelResult {})
        val c = open(shadowOf(host).nextStartedActivity)
        PaymentServer.paid = true
        contractResult(c, authority)
        assertEquals(app.getString(com.zalrodor.R.string.zp_sdk_status_true), receiptStatus(c))
        val receipt = JSONObject(ShadowLog.getLogsForTag("ZP_RECEIPT").single().msg)
        assertEquals(authority, receipt.getString("authority"))
        assertEquals("OK", receipt.getString("status"))
    }

    @Test
    fun unpaidResultShowsNotOkAndNoInvoiceFinishes() {
        val authority = SheetRoutes.issue(payment)
        val withInvoice = open(direct(authority, true))
        contractResult(withInvoice, authority)
        assertEquals(app.getString(com.zalrodor.R.string.zp_sdk_status_false), receiptStatus(withInvoice))

        val noInvoice = open(direct(authority, false))
        contractResult(noInvoice, authority)
        waitFor { noInvoice.get().isFinishing }
    }

    @Test
    fun returnDeepLinkReachesTheSheetRebuilt() {
        val authority = SheetRoutes.issue(payment)
        val c = open(direct(authority, true))
        // The bank sends the user to the payment's callback url with its two parameters added.
        val request = Gson().fromJson("""{"CallbackURL":"https://shop.example/cb"}""", PaymentRequest::class.java)
        val callback = JSONObject(request.toSerialize()).getString("callback_url")
        c.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$callback&Authority=$authority&Status=OK")))
        waitFor { ResultRoutes.results.any { it.authority == authority } }
        val result = ResultRoutes.results.last { it.authority == authority }
        assertEquals("com.zalrodor.provider.ipg.payment.result", result.action)
        assertEquals("https://shop.example/cb?Authority=$authority&Status=OK", result.uri)
        assertTrue(receiptStatus(c).isNotEmpty())
    }
}
