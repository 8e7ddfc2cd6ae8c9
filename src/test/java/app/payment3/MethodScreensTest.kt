/*
 * Robolectric tests of the payment sheet's method screens, run against PaymentServer. Each test
 * issues a payment through SheetRoutes with a JSON list of methods and launches the sheet. A row
 * tap or the payment's default method then opens a screen, which the tests find by tag in the
 * sheet's child fragment manager. The pay helper sets PaymentServer.paid only around a tap on the
 * pay button and always resets it. It then takes the newest payByCard call the server recorded, so
 * a test can check the call's body and headers against the screen's view model.
 */
package app.payment3

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.json.fromJson
import app.error.ErrorParser
import app.network.ApiClient
import app.registration.PaymentViewModel2
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonParser
import com.zalrodor.provider.core.view.ButtonProgress
import app.payment.ui.PaymentFragment
import com.zalrodor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payment.sdk.PaymentMethod
import server.PaymentServer
import server.SheetRoutes
import testing.launchSheet
import testing.screensOf
import testing.sheetOf
import testing.waitFor

/** J3: a tap in the sheet's method list (or the payment's default method) opens the method's screen; J6: card pay there. */
@RunWith(RobolectricTestRunner::class)
class MethodScreensTest {

    @Before
    fun server() {
        // Before each test, the API client is pointed at the URL PaymentServer.start returns. The
        // tests later read that server's recorded calls and set its paid flag.
        ApiClient.baseUrl = PaymentServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Gives the shadow package manager an icon for the app's own package, so code that loads
        // the app icon finds one; a plain blue drawable is enough.
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.BLUE))
    }

    /** Launches the sheet on a list payment with these methods and extra fields; returns the sheet once its list shows. */
    private fun sheet(methods: String, extra: String = ""): PaymentFragment {
        // The extra text is spliced in just before payment_methods, so callers pass whole fields
        // with a trailing comma, such as "default_payment_method":"shetab",. The default empty
        // string leaves the JSON unchanged.
        val authority = SheetRoutes.issue("""{"merchant_name":"Book Shop","amount":5000,"type":"payment",$extra
            "payment_methods":[$methods]}""")
        val sheet = sheetOf(launchSheet(authority, token = "tok", showInvoice = false).get())
        // The sheet counts as ready only once ItemListFragment is attached, because the tap helper
        // needs the list's rows.
        waitFor { sheet.childFragmentManager.findFragmentByTag("ItemListFragment") != null }
        return sheet
    }

    private fun tap(sheet: PaymentFragment, position: Int) {
        val list = sheet.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // A row has no view holder until the list has laid it out, so the click waits for it.
        // Clicking the item view goes through the row's own click handling, as a user's tap would.
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Returns null while no screen with that tag is attached; the waitFor loops poll this until it
     * becomes non-null.
     */
    private fun screen(sheet: PaymentFragment, name: String): Fragment? =
        sheet.childFragmentManager.findFragmentByTag(name)

    /**
     * Two available methods, contract first and shetab second; this order fixes the adapter
     * positions 0 and 1 that the tests tap.
     */
    private val wallet = """{"title":"Wallet","icon":"http://127.0.0.1:9/w.png","provider":"contract","status":"available"}"""
    private val card = """{"title":"Shetab card","icon":"http://127.0.0.1:9/s.png","provider":"shetab","status":"available"}"""

    @Test
    fun tapOnSecondItemOpensItsScreenWithTheMethod() {
        val sheet = sheet("$wallet,$card")
        tap(sheet, 1)
        waitFor { screen(sheet, "ShetabFragment") != null }
        // The method reaches the screen as JSON under EXTRA_SERIALIZED_OBJECT in its arguments.
        // Parsing it back shows that the tapped row's method was passed, not the first one in the
        // list.
        val method = screen(sheet, "ShetabFragment")!!.requireArguments().getString("EXTRA_SERIALIZED_OBJECT")!!
            .fromJson(PaymentMethod::class.java)
        assertEquals("Shetab card", method.title)
        assertEquals("shetab", method.providerLowercase)
        // Opening a method screen from the list adds exactly one back-stack entry, and
        // ShetabFragment must be the only screen shown.
        assertEquals(1, sheet.childFragmentManager.backStackEntryCount)
        assertEquals(listOf("ShetabFragment"), screensOf(sheet))
        // Back returns to the list, whose first row opens the contract screen in the list's place.
        sheet.view!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // Waiting for zero entries ensures the pop has finished before the next tap.
        waitFor { sheet.childFragmentManager.backStackEntryCount == 0 }
        tap(sheet, 0)
        waitFor { screen(sheet, "ContractFragment") != null }
        assertEquals(listOf("ContractFragment"), screensOf(sheet))
    }

    @Test
    fun defaultMethodOpensOnlyWhenListedAndAvailable() {
        // Case that opens: shetab is listed and available, so its screen opens with no tap.
        val opened = sheet("$wallet,$card", "\"default_payment_method\":\"shetab\",")
        waitFor { screen(opened, "ShetabFragment") != null }
        // Two cases that must not open. In the first, the default (ussd) is not among the listed
        // methods. In the second, shetab is listed but with status "off" instead of "available".
        for ((methods, default) in listOf("$wallet,$card" to "ussd", "$wallet,${card.replace("\"available\"", "\"off\"")}" to "shetab")) {
            val sheet = sheet(methods, "\"default_payment_method\":\"$default\",")
            // There is no event to wait for here. The main looper is idled ten times with 20 ms
            // sleeps, about 200 ms, so a wrongly opened screen has time to appear before its
            // absence is asserted.
            repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            assertNull(screen(sheet, "ShetabFragment"))
            assertNull(screen(sheet, "ContractFragment"))
        }
    }

    @Test
    fun unknownMethodKindTakesTheErrorPath() {
        // A third kind, provider ussd, sits at position 1. Tapping its row must throw
        // IllegalStateException out of the click.
        val sheet = sheet("""$wallet,{"title":"USSD","provider":"ussd","status":"available"}""")
        assertThrows(IllegalStateException::class.java) { tap(sheet, 1) }
    }

    /** Opens the Shetab screen of a payment (its default method), taps pay and waits for the button's progress to hide. */
    private fun pay(paid: Boolean): Pair<ShetabFragment, PaymentServer.Call> {
        // Each call gets its own authority: "A" followed by nanoTime left-padded with zeros to 35
        // digits. For example, a nanoTime of 123 gives "A", 32 zeros, then 123. This keeps the two
        // payments in one test apart in the server's recorded calls.
        val authority = "A" + System.nanoTime().toString().padStart(35, '0')
        val sheet = sheet(card, "\"authority\":\"$authority\",\"default_payment_method\":\"shetab\",")
        // The wait is on headerView as well as the fragment, because the title check below reads
        // the header.
        waitFor { (screen(sheet, "ShetabFragment") as? ShetabFragment)?.headerView != null }
        val shetab = screen(sheet, "ShetabFragment") as ShetabFragment
        assertEquals("Shetab card", shetab.headerView!!.findViewById<android.widget.TextView>(R.id.txt_header_title).text)
        val button = shetab.view!!.findViewById<ButtonProgress>(R.id.btn_pay)
        // paid chooses the server's answer to the next pay call. The finally block sets it back to
        // false even if an assertion fails, so later calls start unpaid.
        PaymentServer.paid = paid
        try {
            button.performClick()
            // Progress shows right after the click, and it hiding marks the request as answered.
            assertTrue(button.progressVisibility)
            waitFor { !button.progressVisibility }
        } finally {
            PaymentServer.paid = false
        }
        // last picks the newest payByCard call, which belongs to this payment; it throws if no
        // such call was recorded.
        val call = PaymentServer.calls.last { it.path == "/pg/v4/checkout/payByCard.json" }
        assertEquals(authority, JsonParser.parseString(call.body).asJsonObject.get("authority").asString)
        return shetab to call
    }

    /**
     * With the fragment as owner, this returns the view model of that class kept in the fragment's
     * store, if the screen made one. That lets the test read the screen's own results.
     */
    private fun viewModel(shetab: ShetabFragment) = ViewModelProvider(shetab)[PaymentViewModel2::class.java]

    @Test
    fun payOnShetabScreenSendsAuthorityHashAndPackageThenUnpaidTakesTheFailurePathAndPaidTheSuccessPath() {
        val (unpaid, call) = pay(paid = false)
        val authority = JsonParser.parseString(call.body).asJsonObject.get("authority").asString
        // The app-fingerprint header must equal buildAppHash of the authority that was sent, and
        // it must be 32 lowercase hex characters.
        assertEquals(viewModel(unpaid).buildAppHash(authority), call.headers["app-fingerprint"])
        assertTrue(call.headers["app-fingerprint"]!!.matches(Regex("[0-9a-f]{32}")))
        assertEquals(RuntimeEnvironment.getApplication().packageName, call.headers["app-package"])
        // A failure is stored as a failed Result in paymentResult. ErrorParser reads its code,
        // "Unpaid" here, and the screen stays added.
        val failure = viewModel(unpaid).paymentResult.value!!.exceptionOrNull()!!
        assertEquals("Unpaid", ErrorParser().apply { parse(failure) }.code)
        assertTrue(unpaid.isAdded)

        val (paid, _) = pay(paid = true)
        // A paid answer leaves paymentResult null.
        assertNull(viewModel(paid).paymentResult.value)
    }
}
