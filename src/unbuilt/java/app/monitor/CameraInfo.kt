/*
 * Describes the queries a camera source answers: configuration, settings, controllers, sizes,
 * orientation, facing, torch and crop state, plus two observable state holders. Implementations
 * supply everything except two default methods. One of them returns the receiver. The other stores
 * a callback in a registry shared by all implementations.
 */
package app.monitor

import android.graphics.Rect
import android.util.Range
import androidx.lifecycle.B_2
import app.camera.ProviderCallback
import app.registry.CallbackRegistry
import app.settings.CameraSettings

interface CameraInfo {

    fun getConfig(): CameraConfig

    fun getSettings(): CameraSettings

    fun getCapabilities(): Set<*>

    fun getControllers(): ControllerSet

    fun getSession(): Any

    fun getStateLiveData(): B_2<*>

    fun getZoomState(): B_2<*>

    fun getSizes(format: Int): List<*>

    fun getSupportedSizes(): Set<*>

    fun getCompatibleSizes(fpsRange: Range<*>?): List<*>

    fun isFacingFront(): Boolean

    fun getSensorOrientation(): Int

    fun getOutputs(): List<*>

    fun getOrientation(request: Int): Int

    fun isTorchOn(): Boolean

    fun getFacing(): Int

    fun getCameraId(): String

    fun getKeys(): Set<*>

    fun getCropRegion(): Rect

    fun getSurfaceProvider(): SurfaceSource

    /**
     * The registry field is shared by all implementations, so the most recent call from any
     * instance replaces the earlier callback.
     */
    fun setCallback(callback: ProviderCallback) {
        CallbackRegistry.callback = callback
    }

    fun getSelf(): CameraInfo = this
}
