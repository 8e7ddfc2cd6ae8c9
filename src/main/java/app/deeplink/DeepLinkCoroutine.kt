/*
 * Suspending extension that hands the URI to the repository's service as a registered trigger.
 */
package app.deeplink

import android.net.Uri

internal suspend infix fun DeepLinkRepository.DeepLinkCoroutine(uri: Uri) {
    this.service.registerTrigger(uri)
}
