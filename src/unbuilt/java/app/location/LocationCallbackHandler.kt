/*
 * Forwards location updates, error codes and boolean task outcomes to one EventSink, with each
 * callback making a single success or error call on it.
 */
package app.location

import android.location.Location
import app.core3.ErrorListener
import com.google.android.gms.internal.measurement.G1_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class LocationCallbackHandler(
    private val sink: EventSink,
    private val resultType: Int
) :
    LocationListener, ErrorListener, OnCompleteListener<Boolean> {

    /**
     * The location is passed through G1_2.r, and its return value is sent as success.
     */
    override fun onLocationChanged(location: Location) {
        val output = G1_2.r(location)
        sink.success(output)
    }

    /**
     * Both resultType branches send the same errorCode and errorMessage pair with null details.
     */
    override fun onError(code: Int) {
        when (resultType) {
            2 -> {
                sink.error(
                    errorCode(code),
                    errorMessage(code),
                    null
                )
            }
            else -> {
                sink.error(
                    errorCode(code),
                    errorMessage(code),
                    null
                )
            }
        }
    }

    override fun onComplete(task: Task<Boolean>) {
        // A failed task has no result to read; its exception goes to the sink as an error.
        if (task.isSuccessful) sink.success(task.result) else sink.error("ERROR", task.exception?.message, null)
    }
}
