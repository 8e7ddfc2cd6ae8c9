/*
 * Creates Handlers whose messages are posted as asynchronous, so sync barriers on the looper do
 * not hold them back. The init block builds one such handler for the main looper and wraps it as a
 * coroutine dispatcher.
 */
package app.dispatch3

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandlers {
    // Builds the main-looper dispatcher eagerly; the result is not kept and failures are ignored.
    init {
        kotlin.runCatching { asyncHandler(Looper.getMainLooper()).asCoroutineDispatcher() }.getOrNull()
    }

    @JvmStatic
    fun asyncHandler(looper: Looper): Handler {
        // From API 28, the public Handler.createAsync factory is reached through reflection.
        if (Build.VERSION.SDK_INT >= 28)
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler

        // Below API 28, the code looks up the constructor that takes an async flag; if it is
        // absent, it falls back to an ordinary handler whose messages are synchronous.
        val constructor = try {
            Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java)
        } catch (e: NoSuchMethodException) {
            return Handler(looper)
        }
        // Passes a null callback and true for the async flag.
        return constructor.newInstance(looper, null, true)
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
