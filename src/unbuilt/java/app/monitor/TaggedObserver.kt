/*
 * Observer that dispatches on kind, and only kind 0 has behaviour. That branch treats owner as a
 * CameraPresenceProvider and tag as the camera name in the log, and asks the provider's refresher
 * to refresh when a state carries an error or has type 5.
 */
package app.monitor

import androidx.lifecycle.Observer
import app.camerastate.CameraState
import app.logging.Logger
import app.text.StateTypes

class TaggedObserver(
    @JvmField val kind: Int,
    @JvmField val owner: Any,
    @JvmField val tag: Any
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val state = value as CameraState?
                val provider = owner as CameraPresenceProvider
                // Changes that arrive after monitoring stops are only logged, so no refresh
                // starts.
                if (!provider.monitoring.get()) {
                    Logger.debug(
                        "CameraPresencePrvdr",
                        "Ignore camera state change handling since already stop monitoring"
                    )
                } else if (state != null && (state.error != null || state.type == 5)) {
                    val builder = StringBuilder("Camera ").append(tag as String)
                        .append(" state changed to ").append(StateTypes.nameOf(state.type))
                        .append(" with error: ")
                    val error = state.error
                    Logger.warn(
                        "CameraPresencePrvdr",
                        builder.append(error?.code).append(". Triggering refresh.").toString()
                    )
                    val refresher = provider.refresher
                    refresher?.refresh()
                }
            }
        }
    }
}
