/*
 * Suspending inline extension that registers the URI together with its input event as a source
 * through the repository's service.
 */
package app.deeplink

import android.net.Uri
import android.view.InputEvent

internal suspend inline fun DeepLinkRepository.DeepLinkEventCoroutine(uri: Uri, event: InputEvent) {
    this.service.registerSource(uri, event)
}
