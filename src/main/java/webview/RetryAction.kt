/*
 * Passes a result Intent to the fragments of the LauncherActivity that hosts the ProgressFragment
 * held in delegate, marked as RESULT_OK.
 */
package webview

import android.app.Activity
import android.content.Intent
import com.zalrodor.LauncherActivity
import results.ResultCallback
import payment.screen.ProgressFragment

/**
 * Shared callback implementation: [kind] selects the behaviour and [delegate] holds its target.
 */
class RetryAction(
    val kind: Int,
    val delegate: Any?,
) : ResultCallback {

    override fun onResult(obj: Any?) {
         val intent = obj as Intent?
         val activity = (delegate as ProgressFragment).activity as? LauncherActivity ?: return
         // Only fragments attached at this moment receive the result.
         val fragments = activity.supportFragmentManager.fragments
         LauncherActivity.dispatchActivityResultToFragments(fragments, -1, Activity.RESULT_OK, intent)
    }
}
