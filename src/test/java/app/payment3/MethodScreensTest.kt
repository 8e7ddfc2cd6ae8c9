package app.payment3

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.json.fromJson
import app.network.ApiClient
import app.payment.ui.PaymentFragment
import app.payment2.MerchantAuthority
import com.zalrodor.LauncherActivity
import com.zalrodor.R
import contract.Contract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payment.sdk.PaymentMethod
import server.PaymentServer
import server.SheetRoutes

/** J3: a tap in the sheet's method list (or the payment's default method) opens the method's screen. */
@RunWith(RobolectricTestRunner::class)
class PickMethodTest {

    @Before
    fun server() {
        ApiClient.baseUrl = PaymentServer.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.BLUE))
    }

    /** Launches the sheet on a list payment with these methods and extra fields; returns the sheet once its list shows. */
    private fun sheet(methods: String, extra: String = ""): PaymentFragment {
        val authority = SheetRoutes.issue("""{"merchant_name":"Book Shop","amount":5000,"type":"payment",$extra
            "payment_methods":[$methods]}""")
        val intent = Intent(RuntimeEnvironment.getApplication(), LauncherActivity::class.java)
            .putExtra("EXTRA_PURCHASE_REQUEST", MerchantAuthority(authority))
            .putExtra("EXTRA_CONTRACT", Contract("tok"))
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        val sheet = activity.supportFragmentManager.findFragmentByTag(PaymentFragment::class.java.name) as PaymentFragment
        waitFor { sheet.childFragmentManager.findFragmentByTag("ItemListFragment") != null }
        return sheet
    }

    private fun tap(sheet: PaymentFragment, position: Int) {
        val list = sheet.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun screen(sheet: PaymentFragment, name: String): Fragment? =
        sheet.childFragmentManager.findFragmentByTag(name)

    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    private val wallet = """{"title":"Wallet","provider":"contract","status":"available"}"""
    private val card = """{"title":"Shetab card","provider":"shetab","status":"available"}"""

    @Test
    fun tapOnSecondItemOpensItsScreenWithTheMethod() {
        val sheet = sheet("$wallet,$card")
        tap(sheet, 1)
        waitFor { screen(sheet, "ShetabFragment") != null }
        val method = screen(sheet, "ShetabFragment")!!.requireArguments().getString("EXTRA_SERIALIZED_OBJECT")!!
            .fromJson(PaymentMethod::class.java)
        assertEquals("Shetab card", method.title)
        assertEquals("shetab", method.providerLowercase)
        assertEquals(1, sheet.childFragmentManager.backStackEntryCount)
    }

    @Test
    fun defaultMethodOpensOnlyWhenListedAndAvailable() {
        val opened = sheet("$wallet,$card", "\"default_payment_method\":\"shetab\",")
        waitFor { screen(opened, "ShetabFragment") != null }
        for ((methods, default) in listOf("$wallet,$card" to "ussd", "$wallet,${card.replace("\"available\"", "\"off\"")}" to "shetab")) {
            val sheet = sheet(methods, "\"default_payment_method\":\"$default\",")
            repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            assertNull(screen(sheet, "ShetabFragment"))
            assertNull(screen(sheet, "ContractFragment"))
        }
    }

    @Test
    fun unknownMethodKindTakesTheErrorPath() {
        val sheet = sheet("""$wallet,{"title":"USSD","provider":"ussd","status":"available"}""")
        assertThrows(IllegalStateException::class.java) { tap(sheet, 1) }
    }
}
