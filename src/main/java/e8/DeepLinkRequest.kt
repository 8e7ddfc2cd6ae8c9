package e8

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

/**
 * The return deep link's hand-over to the sheet (J9). Minimal until issue 10 writes the delivery of
 * [uri] to the sheet as the ipg result: it does nothing yet.
 */
class DeepLinkRequest(val uri: Uri, val extra: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {}
}
