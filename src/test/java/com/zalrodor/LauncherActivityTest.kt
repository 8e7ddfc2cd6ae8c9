/*
 * Robolectric tests of the sheet that LauncherActivity shows for a payment authority. Each test
 * issues a payment through SheetRoutes, launches it with launchSheet, and waits on the sheet's
 * child fragments, whose tags name the screens shown. The checks cover the header and method list
 * taken from the server, the info form for the sku type, and the toast and the activity's fate for
 * each server error. They also cover back-key handling of stacked screens and the progress tint in
 * each night mode. One test builds an ItemsModel directly from JSON to add a method by hand.
 */
package com.zalrodor

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.PorterDuff
import android.net.Uri
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.ProgressBar
import app.common.CommonUtils
import app.payment3.ShetabFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.robolectric.shadows.ShadowToast
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.item.ItemAdapter
import app.json.fromJson
import menu.PaymentMenu
import payment.sdk.ItemsModel
import app.network.ApiClient
import app.payment.ui.PaymentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import payment.screen.InfoFormFragment
import payment.screen.ItemListFragment
import payment.screen.PaymentHeaderFragment
import server.PaymentServer
import server.SheetRoutes
import testing.launchSheet
import testing.screensOf
import testing.sheetOf
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    /**
     * A list payment with two available methods, shetab first. Tests build variants from it by
     * text replacement, such as inserting remaining_time before token or changing the type value.
     */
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

    @Test
    fun showsHeaderAndMethodListFromServer() {
        val authority = SheetRoutes.issue(listPayment)
        val c = launchSheet(authority)
        val sheet = sheetOf(c.get())
        waitFor { sheet.childFragmentManager.findFragmentByTag("ItemListFragment") != null }
        val header = sheet.childFragmentManager.findFragmentByTag("PaymentHeaderFragment") as PaymentHeaderFragment
        assertEquals("Book Shop", header.txtMerchantName.text)
        assertEquals("Two books", header.txtDescription.text)
        // The header shows the authority with its leading 'A' and '0' characters trimmed and '#'
        // in front. For example, A00042 would show as #42.
        assertEquals("#" + authority.trimStart('A', '0'), header.txtAuthority.text)
        // Only the comma-grouped digits are checked, not the whole amount text.
        assertTrue(header.txtAmount.text.contains("125,000"))
        val list = sheet.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter's items keep the order the server sent.
        assertEquals(listOf("Shetab card", "Wallet"), (list.adapter as ItemAdapter).items.map { it.title })
        // The content's fade on resume ends shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val listScreen = sheet.childFragmentManager.findFragmentByTag("ItemListFragment") as ItemListFragment
        assertEquals(listOf(1f, 1f), listOf(header.contentView.alpha, listScreen.contentView.alpha))
    }

    @Test
    fun showsInfoFormForSkuPayment() {
        // An sku payment carries no methods; the header's authority field shows the skuId instead.
        val authority = SheetRoutes.issue("""{"type":"sku","skuId":"SKU-7","price":9000,"description":"Gift card"}""")
        val sheet = sheetOf(launchSheet(authority).get())
        waitFor { sheet.childFragmentManager.findFragmentByTag("InfoFormFragment") is InfoFormFragment }
        val header = sheet.childFragmentManager.findFragmentByTag("PaymentHeaderFragment") as PaymentHeaderFragment
        assertEquals("SKU-7", header.txtAuthority.text)
        assertEquals("Gift card", header.txtDescription.text)
    }

    @Test
    fun serverErrorKeepsDismissesOrFinishesByCode() {
        // Three error cases, each recognized by its toast. With a token other than the payment's,
        // both the sheet and the activity are kept. With remaining_time 0, the sheet fragment is
        // removed. With an unknown authority, the activity finishes while the sheet is still
        // added.
        val kept = launchSheet(SheetRoutes.issue(listPayment), token = "other")
        waitFor { ShadowToast.getTextOfLatestToast() == "Access denied for this contract" }
        assertTrue(sheetOf(kept.get()).isAdded)
        assertFalse(kept.get().isFinishing)

        val expired = launchSheet(SheetRoutes.issue(listPayment.replace("\"token\"", "\"remaining_time\":0,\"token\"")))
        waitFor { ShadowToast.getTextOfLatestToast() == "Payment session expired" }
        // The sheet is registered under its class name as tag in the activity's fragment manager;
        // null here means it was removed.
        assertNull(expired.get().supportFragmentManager.findFragmentByTag(PaymentFragment::class.java.name))

        val unknown = launchSheet("A" + "0".repeat(35))
        waitFor { ShadowToast.getTextOfLatestToast() == "Payment not found" }
        assertTrue(unknown.get().isFinishing)
        assertTrue(sheetOf(unknown.get()).isAdded)
    }

    @Test
    fun handAddedMethodJoinsAPaymentWithoutMethods() {
        // Parsing "{}" gives a model with no methods. After addPaymentMethod,
        // getAvailablePaymentMethods returns one method titled with the PaymentMenu's first
        // argument.
        val model = "{}".fromJson(ItemsModel::class.java)
        model.addPaymentMethod(PaymentMenu("Gift wallet", "The host's wallet", Uri.parse("http://127.0.0.1/w.png")))
        assertEquals(listOf("Gift wallet"), model.getAvailablePaymentMethods()!!.map { it.title })
    }

    @Test
    fun unknownTypeTakesTheErrorPath() {
        // The quoted "payment" occurs only as the type value, because payment_methods has no
        // closing quote after "payment". So only the type changes, to gift.
        val authority = SheetRoutes.issue(listPayment.replace("\"payment\"", "\"gift\""))
        // The test passes only if an IllegalStateException is thrown, either while launching or
        // while waiting.
        assertThrows(IllegalStateException::class.java) { launchSheet(authority); waitFor { false } }
    }

    @Test
    fun backPopsStackedScreenThenDismissesSheet() {
        val c = launchSheet(SheetRoutes.issue(listPayment))
        val sheet = sheetOf(c.get())
        waitFor { sheet.childFragmentManager.findFragmentByTag("ItemListFragment") != null }
        // A ShetabFragment is pushed by hand into the sheet's container. The wait for one
        // back-stack entry shows it went onto the back stack, which gives back something to pop.
        CommonUtils.addFragmentToContainer(sheet.childFragmentManager, R.id.contract_sheet_container, ShetabFragment(), true)
        waitFor { sheet.childFragmentManager.backStackEntryCount == 1 }
        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        // The sheet takes the back key and leaves other keys, such as volume, to the system.
        assertFalse(sheet.view!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        // true means the sheet consumed the back key; this first back only pops the pushed screen.
        assertTrue(sheet.view!!.dispatchKeyEvent(back))
        waitFor { sheet.childFragmentManager.backStackEntryCount == 0 }
        assertEquals(listOf("ItemListFragment"), screensOf(sheet))
        assertTrue(sheet.isAdded)
        // With the stack now empty, a second back finishes the activity and removes the sheet.
        sheet.view!!.dispatchKeyEvent(back)
        waitFor { c.get().isFinishing }
        assertFalse(sheet.isAdded)
    }

    @Test
    fun progressTintFollowsNightMode() {
        // Each night value passed to launchSheet is paired with the tint color its sheet must use.
        for ((night, color) in listOf(1 to R.color.purple_500, 2 to R.color.purple_200)) {
            val sheet = sheetOf(launchSheet(SheetRoutes.issue(listPayment), night = night).get())
            // The progress bar is the sheet view's first child. Its tint is compared as a MULTIPLY
            // color filter on the current frame of its indeterminate drawable.
            val progress = (sheet.view as ViewGroup).getChildAt(0) as ProgressBar
            val expected = PorterDuffColorFilter(sheet.requireContext().getColor(color), PorterDuff.Mode.MULTIPLY)
            assertEquals(expected, progress.indeterminateDrawable.current.colorFilter)
        }
    }
}
