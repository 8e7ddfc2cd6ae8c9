/*
 * Suspending inline extension that returns whatever the repository service's getApiStatus call
 * yields.
 */
package app.deeplink

internal suspend inline fun DeepLinkRepository.PrefetchCoroutine() = this.service.getApiStatus()
