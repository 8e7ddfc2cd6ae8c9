/*
 * Handles the reply to a camera pigeon_newInstance call over a Flutter channel and completes the
 * callback held by delegate as a pending reply. A list reply becomes success or an error built
 * from its items. Any other reply becomes a connection error.
 */
package app.camera

import callbacks.ReplyCallback
import pigeon.ChannelError
import pigeon.PendingReply
import util.ReplyUtils
import java.util.concurrent.ScheduledFuture

class CameraIntegerRangeCallback(@JvmField val delegate: Any) : v5.c_2<Any?>, ReplyCallback {
    override fun reply(result: Any?) {
        val callback = (delegate as PendingReply).callback
        if (result is List<*>) {
            // A list of the error's code, message and details fails the callback; a shorter one,
            // such as the empty list, completes it with success.
            if (result.size > 1) {
                ReplyUtils.completeWithError(
                    ChannelError(
                        result[0] as String,
                        result[1] as String,
                        result[2] as String?
                    ),
                    "CameraIntegerRange",
                    callback
                )
            } else {
                callback.invoke(Result.success(Unit))
            }
            return
        }
        // Any reply that is not a list, null included, is reported as an unreachable channel.
        ReplyUtils.completeWithChannelError(
            callback,
            "channel-error",
            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraIntegerRange.pigeon_newInstance'.",
            "",
            "CameraIntegerRange"
        )
    }

    /**
     * cancel(false) stops the future but does not interrupt it if it is already running.
     */
    override fun onComplete(task: v5.h_2<Any?>) {
        (delegate as ScheduledFuture<*>).cancel(false)
    }
}
