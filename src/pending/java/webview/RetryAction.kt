package webview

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
         val activity = (delegate as ProgressFragment).hostActivity() as? LauncherActivity ?: return
         val mode = LauncherActivity.mode
         val fragments = activity.fragmentManager().store.fragments()
         LauncherActivity.onActivityResultToFragments(fragments, -1, -1, intent)
    }
}
