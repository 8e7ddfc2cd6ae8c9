/*
 * Checks that DeepLinkRepository's three calls go through DeepLinkService to the platform
 * MeasurementManager, and that each returns or throws what the manager reports.
 * FakeMeasurementManager records every call as a string and answers on the executor it is given,
 * so the expected call list also fixes the order of the calls.
 */
package standalone

import android.adservices.measurement.MeasurementManager
import android.net.Uri
import android.os.OutcomeReceiver
import android.os.SystemClock
import android.view.InputEvent
import android.view.MotionEvent
import app.deeplink.DeepLinkCoroutine
import app.deeplink.DeepLinkEventCoroutine
import app.deeplink.DeepLinkRepository
import app.deeplink.PrefetchCoroutine
import kotlinx.coroutines.runBlocking
import measurement.DeepLinkService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executor

/** J17: the three app.deeplink functions reach the platform MeasurementManager and resume with its answer. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    /** A test double of the platform class: answers on the given executor, or fails when [error] is set. */
    class FakeMeasurementManager(private val error: Exception? = null) : MeasurementManager(RuntimeEnvironment.getApplication()) {
        /**
         * Each call appends one line, in call order; the source line ends with whether an input
         * event was passed.
         */
        val calls = mutableListOf<String>()

        /**
         * When `error` is set, every call fails with that same exception; otherwise each call
         * succeeds with its own value.
         */
        private fun <T> answer(executor: Executor, receiver: OutcomeReceiver<T, Exception>, value: T) =
            executor.execute { if (error != null) receiver.onError(error) else receiver.onResult(value) }

        override fun getMeasurementApiStatus(executor: Executor, callback: OutcomeReceiver<Int, Exception>) {
            calls += "status"
            answer(executor, callback, MEASUREMENT_API_STATE_ENABLED)
        }

        override fun registerTrigger(trigger: Uri, executor: Executor, callback: OutcomeReceiver<Any, Exception>) {
            calls += "trigger $trigger"
            answer(executor, callback, Any())
        }

        override fun registerSource(uri: Uri, event: InputEvent?, executor: Executor, callback: OutcomeReceiver<Any, Exception>) {
            calls += "source $uri ${event != null}"
            answer(executor, callback, Any())
        }
    }

    @Test
    fun functionsReachTheMeasurementManager() = runBlocking {
        val manager = FakeMeasurementManager()
        val repository = DeepLinkRepository(object : DeepLinkService(manager) {})
        val uri = Uri.parse("https://payments.example/ref")
        // A real MotionEvent is passed, so the source line records true.
        val event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0)
        // The status from the manager is returned to the caller unchanged, here the enabled state.
        assertEquals(MeasurementManager.MEASUREMENT_API_STATE_ENABLED, repository.PrefetchCoroutine())
        // This infix call on the repository with the URI is recorded by the fake as a trigger
        // registration.
        repository DeepLinkCoroutine uri
        repository.DeepLinkEventCoroutine(uri, event)
        assertEquals(listOf("status", "trigger $uri", "source $uri true"), manager.calls)
    }

    @Test
    fun aFailureReachesTheCaller() {
        val repository = DeepLinkRepository(object : DeepLinkService(FakeMeasurementManager(IllegalStateException("disabled"))) {})
        val thrown = assertThrows(IllegalStateException::class.java) {
            // The exception the manager passes to `onError` comes out of the suspending call with
            // its type and message, and `runBlocking` rethrows it to `assertThrows`.
            runBlocking { repository DeepLinkCoroutine Uri.parse("https://payments.example/ref") }
        }
        assertEquals("disabled", thrown.message)
    }
}
