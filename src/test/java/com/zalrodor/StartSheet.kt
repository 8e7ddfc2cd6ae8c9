/*
 * Builds a demo payment and a wallet on PaymentServer, sends MainActivity a channel call, and
 * takes the intent the host then starts. It builds LauncherActivity from that intent and drives
 * the main looper until the sheet has more than one child fragment or the activity finishes, for
 * at most 100 rounds. After a further settling period, it prints the visible texts and draws the
 * dialog's window into a PNG.
 */
package com.zalrodor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.network.ApiClient
import app.emtiyaz.MainActivity
import channel.ChannelCall
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ContractRoutes
import server.PaymentServer
import server.SheetRoutes
import testing.IgnoredAnswer
import testing.sheetOf
import testing.startProvider
import java.io.File
import java.time.Duration

/**
 * The start command (README), not a test: Robolectric plays the host. It starts the server stand-in
 * with a payment under -Dauthority and a wallet for -Dtoken, creates the app's provider as the app's
 * start does, sends MainActivity the host's "zalrodorMPG" with it, -Ddark and -Dtoken, launches the
 * LauncherActivity that the command starts, prints the sheet's texts and saves target/sheet.png.
 * Run only with -Dtest=StartSheet.
 */
@RunWith(RobolectricTestRunner::class)
class StartSheet {
    @Test
    fun start() {
        val authority = System.getProperty("authority")
        // assumeTrue marks the run as skipped, not failed, when -Dauthority is missing, so an
        // ordinary test run passes over it.
        assumeTrue("give -Dauthority=A followed by 35 digits", authority != null)
        // -Dtoken defaults to demo-token. The same token goes into the payment, the wallet list
        // and the channel call, so all three match.
        val token = System.getProperty("token", "demo-token")
        ApiClient.baseUrl = PaymentServer.start()
        SheetRoutes.issue("""{"authority":"$authority","token":"$token","merchant_name":"Demo Shop","amount":125000,
            "description":"Demo purchase","type":"payment","payment_methods":[
            {"title":"Shetab card","description":"Any bank card","provider":"shetab","status":"available"},
            {"title":"Wallet","description":"Contract wallet","provider":"contract","status":"available"}]}""")
        ContractRoutes.open(token, """[{"walletId":1,"name":"Demo wallet","symbol":"IRT","color":"#4CAF50","balance":500000}]""")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.BLUE))
        startProvider()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // -Ddark is read with String?.toBoolean, so a missing value, or anything other than "true"
        // in any case, gives false.
        host.onMethodCall(ChannelCall("zalrodorMPG", mapOf("authority" to authority,
            "darkMode" to System.getProperty("dark").toBoolean(), "zpToken" to token)), IgnoredAnswer)
        // Robolectric records the activity the host starts instead of starting it; the next line
        // builds that activity from the recorded intent.
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        val sheet = sheetOf(activity)
        // Each round advances the main looper by 100 ms. While the sheet has at most one child
        // fragment and the activity isn't finishing, it also sleeps 50 ms so work off the main
        // thread can answer.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (sheet.childFragmentManager.fragments.size > 1 || activity.isFinishing) return@repeat
            Thread.sleep(50)
        }
        // Three more seconds of looper time let posted work run before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The dialog window's decor view holds the whole sheet, so both printing and drawing start
        // from it.
        val root = sheet.dialog!!.window!!.decorView
        printTexts(root)
        // coerceAtLeast(1) keeps createBitmap, which rejects a zero width or height, from failing
        // if the view was never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must already
        // exist; each run overwrites the file.
        File("target/sheet.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/sheet.png (${bitmap.width}x${bitmap.height})")
    }

    /**
     * A depth-first walk in child order that prints each shown TextView with non-empty text.
     */
    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
