package com.zalrodor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The return deep link's hand-over to the sheet: on the main thread it delivers [uri] to the
 * fragments of [target] (the LauncherActivity) as the ipg result, the way RetryAction kind 6 hands
 * results over.
 */
class DeepLinkRequest(val uri: Uri, val target: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.Main) {
        val activity = target as? LauncherActivity ?: return@withContext
        val intent = Intent("com.zalrodor.provider.ipg.payment.result", uri)
        LauncherActivity.dispatchActivityResultToFragments(activity.supportFragmentManager.fragments, -1, Activity.RESULT_OK, intent)
    }
}
