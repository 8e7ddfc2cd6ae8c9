/*
 * Drives the payment sheet's info form against a local PaymentServer. Each test opens a SKU
 * payment whose name, mobile and email are required, types into the form, and checks the recorded
 * server calls, the sheet's screens and its header. A valid submit must fetch a new authority and
 * restart the sheet on it. A missing required field must stop the submit with a toast. A coupon
 * must lower the header amount and be sent with the submit.
 */
package payment.screen

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.network.ApiClient
import app.payment.ui.PaymentFragment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.FormRoutes
import server.PaymentServer
import server.SheetRoutes
import testing.launchSheet
import testing.screensOf
import testing.sheetOf
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class InfoFormTest {

    private lateinit var sheet: PaymentFragment

    @Before
    fun server() {
        // The API client is pointed at the server before each test and the recorded calls are
        // cleared, so `calls()` sees only requests made by the current test.
        ApiClient.baseUrl = PaymentServer.start()
        PaymentServer.calls.clear()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.BLUE))
    }

    /** Opens the sheet on a SKU payment whose name, mobile and email are required. */
    private fun openForm(): InfoFormFragment {
        // The issued payment carries the SKU price 9000, which the later assertions on the request
        // body and the header amounts rely on.
        val authority = SheetRoutes.issue("""{"type":"sku","skuId":"SKU-7","price":9000,"description":"Gift card",
            "required_fields":{"name":"required","mobile":"required","email":"required","description":"optional"}}""")
        // The form appears only after the main looper runs, so it is polled for by its fragment
        // tag.
        sheet = sheetOf(launchSheet(authority, showInvoice = false).get())
        waitFor { sheet.childFragmentManager.findFragmentByTag("InfoFormFragment") != null }
        return sheet.childFragmentManager.findFragmentByTag("InfoFormFragment") as InfoFormFragment
    }

    private fun header() = sheet.childFragmentManager.findFragmentByTag("PaymentHeaderFragment") as PaymentHeaderFragment

    private fun Fragment.type(id: Int, text: String) = view!!.findViewById<EditText>(id).setText(text)

    private fun calls(path: String) = PaymentServer.calls.filter { it.path == path }

    @Test
    fun filledFormGetsAuthorityAndRestartsSheetWithIt() {
        val form = openForm()
        form.type(R.id.edt_name, "Sara")
        form.type(R.id.edt_mobile, "09120000000")
        form.type(R.id.edt_email, "sara@example.com")
        // The description is optional, so its being empty does not stop the submit.
        form.view!!.findViewById<View>(R.id.submit_btn).performClick()
        // The progress bar is already visible right after the click, before the looper has run the
        // request.
        assertEquals(View.VISIBLE, form.progressBar.visibility)
        waitFor { sheet.childFragmentManager.findFragmentByTag("ItemListFragment") != null }
        // After the restart, the sheet's container holds the item list alone and the form is gone.
        assertEquals(listOf("ItemListFragment"), screensOf(sheet))
        val body = JsonParser.parseString(calls("/pg/v4/sku/authority.json").single().body).asJsonObject
        assertEquals(9000, body.get("amount").asLong)
        assertEquals("09120000000", body.getAsJsonObject("metadata").get("mobile").asString)
        val authority = calls("/pg/v4/sheet/payment.json").last().query["authority"]!!
        // The header shows the new authority with every leading 'A' and '0' stripped; for example,
        // an authority of A000123 would read #123.
        assertEquals("#" + authority.trimStart('A', '0'), header().txtAuthority.text)
    }

    @Test
    fun firstEmptyRequiredFieldShowsItsMessageAndSendsNothing() {
        val form = openForm()
        form.type(R.id.edt_name, "Sara")
        form.view!!.findViewById<View>(R.id.submit_btn).performClick()
        // A condition that always holds makes `waitFor` idle the main looper exactly once, which
        // runs the click's queued effects.
        waitFor { true }
        // The name is filled and the mobile is not. The latest toast is the mobile message, so no
        // message for a later field replaced it.
        assertEquals("Enter your mobile number", ShadowToast.getTextOfLatestToast())
        assertTrue(calls("/pg/v4/sku/authority.json").isEmpty())
    }

    @Test
    fun couponGivesDiscountedHeaderAndIsSentOnSubmit() {
        // OFF10 is worth 1000, so the header should drop from the 9,000 price to 8,000.
        FormRoutes.coupon("OFF10", 1000)
        val form = openForm()
        form.view!!.findViewById<View>(R.id.coupon_layout).performClick()
        waitFor { form.childFragmentManager.findFragmentByTag("app.payment.ui.SkuDialogFragment")?.view != null }
        val dialog = form.childFragmentManager.findFragmentByTag("app.payment.ui.SkuDialogFragment")!!
        dialog.type(R.id.price_edit_text, "OFF10")
        dialog.view!!.findViewById<View>(R.id.next).performClick()
        waitFor { form.discountResult != null }
        val header = header()
        assertTrue(header.txtAmount.text.contains("8,000"))
        assertEquals("9,000", header.txtDiscount.text)
        assertEquals(View.VISIBLE, header.txtDiscount.visibility)
        // The old price stays visible but struck through; the check masks `paintFlags` with the
        // strike-through bit.
        assertTrue(header.txtDiscount.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)

        form.type(R.id.edt_name, "Sara")
        form.type(R.id.edt_mobile, "09120000000")
        form.type(R.id.edt_email, "sara@example.com")
        form.view!!.findViewById<View>(R.id.submit_btn).performClick()
        // Two sheet payment calls mean the sheet loaded once when it opened and once after the
        // restart, so the submit has finished.
        waitFor { calls("/pg/v4/sheet/payment.json").size == 2 }
        // The coupon code travels as a query parameter of the SKU authority request.
        assertEquals("OFF10", calls("/pg/v4/sku/authority.json").single().query["coupon"])
    }

    @Test
    fun emptyCouponEntrySendsNothing() {
        val form = openForm()
        form.view!!.findViewById<View>(R.id.coupon_layout).performClick()
        waitFor { form.childFragmentManager.findFragmentByTag("app.payment.ui.SkuDialogFragment")?.view != null }
        val dialog = form.childFragmentManager.findFragmentByTag("app.payment.ui.SkuDialogFragment")!!
        // The dialog is confirmed with its code field left empty.
        dialog.view!!.findViewById<View>(R.id.next).performClick()
        waitFor { true }
        // An empty code makes no coupon request and leaves `discountResult` null.
        assertTrue(calls("/pg/v4/sku/coupon.json").isEmpty())
        assertFalse(form.discountResult != null)
    }
}
