package app.deviceinfo

import android.content.Context
import app.initializers.ContextLazyInitializer

/**
 * Holds a context and a lazy value built from ContextLazyInitializer with kind 2 on first access.
 */
class DeviceContext(val context: Context) {
    val lazyValue = lazy(ContextLazyInitializer(this, 2))
}
