package testing

import android.content.Intent
import android.os.Looper
import app.payment.ui.PaymentFragment
import app.payment2.MerchantAuthority
import channel.ChannelResult
import com.zalrodor.LauncherActivity
import com.zalrodor.R
import com.zalrodor.provider.core.ZalroDorCoreProvider
import contract.Contract
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The host's end of a method call's answer, which these tests don't read. */
internal object IgnoredAnswer : ChannelResult {
    override fun success(result: Any?) {}
    override fun notImplemented() {}
}

/** Idles the main looper until [condition] holds, for at most 20 s (800 polls of 25 ms). */
internal fun waitFor(condition: () -> Boolean) {
    repeat(800) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

/** Creates the manifest's content provider, as a device does when the app starts (Robolectric waits for a resolver call). */
internal fun startProvider() {
    Robolectric.setupContentProvider(ZalroDorCoreProvider::class.java)
}

/** Starts LauncherActivity on the payment [authority] with the extras a host gives it, once the app's provider is created. */
internal fun launchSheet(authority: String, night: Int = 1, token: String = "tok-1",
                showInvoice: Boolean = true): ActivityController<LauncherActivity> {
    startProvider()
    val intent = Intent(RuntimeEnvironment.getApplication(), LauncherActivity::class.java)
        .putExtra("EXTRA_NIGHT_MODE", night)
        .putExtra("EXTRA_SHOW_INVOICE", showInvoice)
        .putExtra("EXTRA_PURCHASE_REQUEST", MerchantAuthority(authority))
        .putExtra("EXTRA_CONTRACT", Contract(token))
    return Robolectric.buildActivity(LauncherActivity::class.java, intent).setup()
}

/** The payment sheet that LauncherActivity shows. */
internal fun sheetOf(activity: LauncherActivity) =
    activity.supportFragmentManager.findFragmentByTag(PaymentFragment::class.java.name) as PaymentFragment

/** The tags of the screens in the sheet's container, which the list, the form, the method screens and the receipt share. */
internal fun screensOf(sheet: PaymentFragment) =
    sheet.childFragmentManager.fragments.filter { it.id == R.id.contract_sheet_container }.map { it.tag }
