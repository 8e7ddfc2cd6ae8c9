/*
 * Hosts a payment screen. A fresh launch picks a light or dark theme from an intent extra and adds
 * a PaymentFragment holding the launch intent's extras, while a relaunch from saved state finishes
 * at once. Activity results are forwarded through the whole fragment tree. A later intent with
 * data is rebuilt into a deep link and passed, with this activity, to a DeepLinkRequest run as a
 * coroutine on Dispatchers.IO.
 */
package com.zalrodor

import androidx.fragment.app.Fragment
import app.payment.ui.PaymentFragment
import billing.BillingManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LauncherActivity : AppCompatActivity() {

    companion object {
        const val ZERO: Int = 0

        /**
         * Recursively dispatch onActivityResult to Fragments and Child Fragments.
         *
         * @param fragments list of fragments
         * @param requestCode request code you used to start activity for result
         * @param resultCode result code returned by the started activity
         * @param data result data returned by the started activity
         */
        @JvmStatic
        fun dispatchActivityResultToFragments(
            fragments: List<Fragment>,
            requestCode: Int, resultCode: Int,
            data: Intent?
        ) {
            // The walk is depth-first, so each fragment's children get the result before the
            // fragment itself.
            for (fragment in fragments) {
                if (fragment.childFragmentManager.fragments.size > ZERO) {
                    dispatchActivityResultToFragments(
                        fragment.childFragmentManager.fragments, requestCode,
                        resultCode, data
                    )
                }
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dispatchActivityResultToFragments(
            supportFragmentManager.fragments, requestCode,
            resultCode, data
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only MODE_NIGHT_YES selects the dark theme; a missing extra or any other mode gives the
        // light one.
        val nightMode = intent.getIntExtra("EXTRA_NIGHT_MODE", AppCompatDelegate.MODE_NIGHT_NO) ==
                AppCompatDelegate.MODE_NIGHT_YES
        setTheme(if (nightMode) R.style.LauncherActivityDark else R.style.LauncherActivity)

        // A non-null bundle means the activity is being recreated, so it closes without adding
        // another fragment. finish returns Unit, which is why it can be returned.
        if (savedInstanceState != null) {
            return finish()
        }

        // The fragment is tagged with its class name and committed allowing state loss, so the
        // commit does not throw if state was already saved.
        supportFragmentManager.beginTransaction()
            .add(PaymentFragment().apply {
                arguments = intent.extras
            }, PaymentFragment::class.java.name)
            .commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()

        // This only logs when a billing client exists; nothing is called on the client.
        if (BillingManager.client == null)
            return

        Log.v("TAG_INAPP", "Billing client Disconnected")

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.data?.let { uri ->
            CoroutineScope(Dispatchers.IO).launch(
                block = DeepLinkRequest(uri.parseDeepLink(), this)
            )
        }

    }

    /**
     * Copies the query parameters onto an empty uri; an "originUrl" parameter
     * replaces the builder with that url, keeping parameters appended afterwards.
     */
    private fun Uri.parseDeepLink(): Uri{
        var uriBuilder = Uri.EMPTY.buildUpon()
        // Keys are visited in the order they appear, and getQueryParameter gives the first decoded
        // value of each. With keys a, originUrl, b the result is the originUrl value with only b
        // appended, because a went onto the builder that was replaced.
        queryParameterNames?.forEach { key ->
            if (key.equals("originUrl"))
                uriBuilder = Uri.parse(getQueryParameter(key)).buildUpon()
            else
                uriBuilder.appendQueryParameter(key, getQueryParameter(key))
        }
        return uriBuilder.build()
    }

}
