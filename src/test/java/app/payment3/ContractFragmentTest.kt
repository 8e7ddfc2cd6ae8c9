/*
 * Drives the contract screen against the test server, which holds two wallets for token tok-9. The
 * sheet is opened on a payment with one contract method, and tapping that method brings up the
 * wallet list. Paying with a picked wallet sends its id and the authority to the contract pay
 * call, then a contract result to the sheet's result call. Paying with none picked sends nothing
 * and leaves the screen enabled.
 */
package app.payment3

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import com.zalrodor.R
import com.zalrodor.provider.core.view.ButtonProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ContractRoutes
import server.PaymentServer
import server.SheetRoutes
import testing.launchSheet
import testing.sheetOf
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ContractFragmentTest {

    @Before
    fun server() {
        ApiClient.baseUrl = PaymentServer.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.BLUE))
        // The two colors are written with and without a leading hash, and the balances as a
        // decimal and a whole number.
        ContractRoutes.open("tok-9", """[{"walletId":1,"name":"Gold","symbol":"GLD","color":"FFC107","balance":120.5},
            {"walletId":2,"name":"Cash","symbol":"IRT","color":"#4CAF50","balance":9000}]""")
    }

    /**
     * This authority string is matched later in the pay body and in the result call's Authority
     * parameter.
     */
    private val payment = SheetRoutes.issue("""{"merchant_name":"Coffee Club","amount":5000,"description":"Coffee",
        "type":"payment","token":"tok-9","payment_methods":[{"title":"Wallet","provider":"contract","status":"available"}]}""")

    /** Opens the sheet and taps its contract method; returns the contract screen once its wallets are loaded. */
    private fun open(): ContractFragment {
        val sheet = sheetOf(launchSheet(payment, token = "tok-9").get())
        val methods = { sheet.view!!.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0) }
        waitFor { methods() != null }
        methods()!!.itemView.performClick()
        val screen = { sheet.childFragmentManager.findFragmentByTag("ContractFragment") as ContractFragment? }
        // walletAdapter is set once the wallets have loaded, so waiting on it means the rows can
        // be built.
        waitFor { screen()?.walletAdapter != null }
        return screen()!!
    }

    private fun row(screen: ContractFragment, position: Int): View {
        val list = screen.view!!.findViewById<RecyclerView>(R.id.wallet_list)
        // Measuring and laying the list out by hand creates the view holders that are looked up
        // next.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun payCall() = PaymentServer.calls.lastOrNull { it.path == "/pg/v4/contract/pay.json" }

    private fun resultCall() = PaymentServer.calls.lastOrNull {
        it.path == "/pg/v4/sheet/result.json" && it.body.contains("Authority=$payment")
    }

    @Test
    fun walletPayReachesTheSheet() {
        val screen = open()
        assertEquals("Cash", row(screen, 1).findViewById<TextView>(R.id.txt_wallet_name).text)
        // A balance of 9000 shows as the Double 9000.0, followed by the symbol.
        assertEquals("9000.0 IRT", row(screen, 1).findViewById<TextView>(R.id.txt_wallet_balance).text)

        row(screen, 1).performClick()
        val pay = screen.view!!.findViewById<ButtonProgress>(R.id.contract_pay)
        pay.performClick()
        // While the pay call is in flight, the button shows progress and the screen is disabled.
        assertTrue(pay.progressVisibility)
        assertFalse(screen.view!!.isEnabled)

        // The result call follows the pay call, so once it is seen both bodies can be checked.
        waitFor { resultCall() != null }
        // The second row was picked, so wallet 2 pays.
        assertTrue(payCall()!!.body.contains("\"wallet_id\":2"))
        assertTrue(payCall()!!.body.contains("\"authority\":\"$payment\""))
        assertTrue(resultCall()!!.body.contains("com.zalrodor.provider.contract.payment.result"))
        assertFalse(pay.progressVisibility)
    }

    @Test
    fun payWithNoWalletPickedSendsNothing() {
        val screen = open()
        val before = PaymentServer.calls.size
        val pay = screen.view!!.findViewById<ButtonProgress>(R.id.contract_pay)
        pay.performClick()
        waitFor { true }
        assertFalse(pay.progressVisibility)
        assertTrue(screen.view!!.isEnabled)
        assertTrue(PaymentServer.calls.drop(before).none { it.path == "/pg/v4/contract/pay.json" })
    }
}
