package measurement

import androidx.core.os.asOutcomeReceiver
import android.adservices.measurement.MeasurementManager
import android.net.Uri
import android.view.InputEvent
import java.util.concurrent.Executor
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Coroutine wrapper around the platform [MeasurementManager].
 */
public abstract class DeepLinkService(
    @JvmField public val mMeasurementManager: MeasurementManager,
) {
    /**
     * Returns the current status of the Measurement API.
     */
    public open suspend fun getApiStatus(): Int = suspendCancellableCoroutine { continuation ->
        mMeasurementManager.getMeasurementApiStatus(Executor { it.run() }, continuation.asOutcomeReceiver())
    }

    /**
     * Always fails with a [NullPointerException].
     */
    public open suspend fun registerWebSource(request: WebSource) {
        // The exception is thrown inside the suspend block, so it reaches the caller before any
        // suspension.
        suspendCancellableCoroutine<Unit> {
            throw NullPointerException()
        }
    }

    /**
     * Runs the registration in its own coroutine scope; always fails with a [NullPointerException].
     */
    public open suspend fun registerAppSource(request: AppSource) {
        // coroutineScope rethrows the exception to the caller after cancelling any children
        // started in the scope.
        coroutineScope {
            throw NullPointerException()
        }
    }

    /**
     * Registers an attribution source for the given URI and input event.
     */
    public open suspend fun registerSource(uri: Uri, inputEvent: InputEvent) {
        // The executor runs the callback on whichever thread the manager uses to deliver it, and
        // the continuation resumes from there. No hop to another dispatcher happens.
        suspendCancellableCoroutine<Any?> { continuation ->
            mMeasurementManager.registerSource(uri, inputEvent, Executor { it.run() }, continuation.asOutcomeReceiver())
        }
    }

    /**
     * Registers an attribution trigger for the given URI.
     */
    public open suspend fun registerTrigger(trigger: Uri) {
        // Unlike registerSource, a trigger takes no input event, only the URI.
        suspendCancellableCoroutine<Any?> { continuation ->
            mMeasurementManager.registerTrigger(trigger, Executor { it.run() }, continuation.asOutcomeReceiver())
        }
    }

    /**
     * Always fails with a [NullPointerException].
     */
    public open suspend fun registerWebTrigger(request: WebTrigger) {
        suspendCancellableCoroutine<Unit> {
            throw NullPointerException()
        }
    }

    /**
     * Always fails with a [NullPointerException].
     */
    public open suspend fun deleteRegistrations(deletionRequest: DeletionRequest) {
        suspendCancellableCoroutine<Unit> {
            throw NullPointerException()
        }
    }

}
