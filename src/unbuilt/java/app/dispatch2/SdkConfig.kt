/*
 * Holds the SDK settings, the options and the application context, together with an executor, a
 * listener and state flags that callers set after construction.
 */
package app.dispatch2

import android.content.Context

import app.config.ConfigListener

import java.util.concurrent.Executor

class SdkConfig(
    context: Context,
    val settings: SdkSettings,
    val options: SdkOptions
) {
    /**
     * Keeps the application context rather than the passed one, so a shorter-lived context is not
     * held.
     */
    private val appContext: Context = context.applicationContext

    var executor: Executor? = null
    var listener: ConfigListener? = null
    var ready = false
    var debug = false
    var enabled = false
}
