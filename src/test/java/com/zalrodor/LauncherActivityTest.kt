package com.zalrodor

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.item.ItemAdapter
import app.network.ApiClient
import app.payment.ui.PaymentFragment
import app.payment2.MerchantAuthority
import contract.Contract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import payment.screen.InfoFormFragment
import payment.screen.PaymentHeaderFragment
import server.PaymentServer
import server.SheetRoutes

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    private val listPayment = """{"merchant_name":"Book Shop","amount":125000,"description":"Two books",
        "type":"payment","token":"tok-1","payment_methods":[
        {"title":"Shetab card","provider":"shetab","status":"available"},
        {"title":"Wallet","provider":"contract","status":"available"}]}"""

    @Before
    fun server() {
        ApiClient.baseUrl = PaymentServer.start()
        // The host's part: Robolectric's package manager has no icon for the app until given one.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.BLUE))
    }

    private fun launch(authority: String, night: Int = 1, token: String = "tok-1"): ActivityController<LauncherActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), LauncherActivity::class.java)
            .putExtra("EXTRA_NIGHT_MODE", night)
            .putExtra("EXTRA_SHOW_INVOICE", true)
            .putExtra("EXTRA_PURCHASE_REQUEST", MerchantAuthority(authority))
            .putExtra("EXTRA_CONTRACT", Contract(token))
        return Robolectric.buildActivity(LauncherActivity::class.java, intent).setup()
    }

    private fun sheet(c: ActivityController<LauncherActivity>) =
        c.get().supportFragmentManager.findFragmentByTag(PaymentFragment::class.java.name) as PaymentFragment

    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun showsHeaderAndMethodListFromServer() {
        val authority = SheetRoutes.issue(listPayment)
        val c = launch(authority)
        val sheet = sheet(c)
        waitFor { sheet.childFragmentManager.findFragmentByTag("ItemListFragment") != null }
        val header = sheet.childFragmentManager.findFragmentByTag("PaymentHeaderFragment") as PaymentHeaderFragment
        assertEquals("Book Shop", header.txtMerchantName.text)
        assertEquals("Two books", header.txtDescription.text)
        assertEquals("#" + authority.trimStart('A', '0'), header.txtAuthority.text)
        assertTrue(header.txtAmount.text.contains("125,000"))
        val list = sheet.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("Shetab card", "Wallet"), (list.adapter as ItemAdapter).items.map { it.title })
    }

    @Test
    fun showsInfoFormForSkuPayment() {
        val authority = SheetRoutes.issue("""{"type":"sku","skuId":"SKU-7","price":9000,"description":"Gift card"}""")
        val sheet = sheet(launch(authority))
        waitFor { sheet.childFragmentManager.findFragmentByTag("InfoFormFragment") is InfoFormFragment }
        val header = sheet.childFragmentManager.findFragmentByTag("PaymentHeaderFragment") as PaymentHeaderFragment
        assertEquals("SKU-7", header.txtAuthority.text)
        assertEquals("Gift card", header.txtDescription.text)
    }
}
