/*
 * Adapts Android platform calls to a set of app interfaces, where most methods either pass a value
 * straight through, return a fixed result or do nothing. The methods with real work are
 * install-result logging, JSON "data" extraction, turning a camera capture into a rotated bitmap,
 * Java-serializing a list to Base64, and the companion's YUV-to-NV21 copy. These methods share no
 * state with each other. The only shared value is the nullable companion instance, which callers
 * must null-check.
 */
package app.core3

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.os.Build
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.view.View
import androidx.camera.core.ImageProcessingUtil
import app.deviceinfo.ImageConverter
import app.imaging.ImageConversionException
import app.imaging.ImageData
import app.imaging.ImageFrame
import app.imaging.ImagePlane
import app.imaging.ImageReaderFactory
import app.imaging.ImageReaderWrapper
import app.ui.LegacyViewHelper
import app.ui.ViewHelper30
import okhttp3.Response
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.io.Serializable
import java.nio.ByteBuffer
import java.security.MessageDigest

open class PlatformBridge : app.referrer.BitmapSource, app.monitor.ClockSource, app.referrer.ResultLogger, app.channel2.DigestUpdater, app.transport.CounterSource, app.core2.DataExtractor, app.deviceinfo.ImageDecoder, app.webview.ResponseInterceptor, app.native4.PaymentGateway, app.webview.ThrowableMapper {


    /**
     * Picks the view helper by SDK level: API 30 (R) and above uses ViewHelper30, and older
     * releases use LegacyViewHelper.
     */
    constructor(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ViewHelper30(view)
        } else {
            LegacyViewHelper(view)
        }
    }

    override fun createBitmap(width: Int, height: Int, config: android.graphics.Bitmap.Config): android.graphics.Bitmap {
        return android.graphics.Bitmap.createBitmap(width, height, config)
    }

    override fun recycleBitmap(bitmap: android.graphics.Bitmap) {
        bitmap.recycle()
    }

    override fun convertTime(time: Long): Long {
        return time
    }

    /**
     * Always false, whatever state is passed.
     */
    override fun isEnabled(dimensionValue: app.monitor.MonitorState): Boolean {
        return false
    }

    /**
     * Counts milliseconds since boot, including time in deep sleep, so it keeps advancing when the
     * wall clock is changed.
     */
    override fun elapsedRealtime(): Long {
        return android.os.SystemClock.elapsedRealtime()
    }

    /**
     * Maps the code to its name; codes outside the listed ones, such as 9, keep the empty message.
     */
    override fun logResult(resultCode: Int, throwable: java.io.Serializable?) {
        var result = ""
        when (resultCode) {
            1 -> result = "RESULT_INSTALL_SUCCESS"
            2 -> result = "RESULT_ALREADY_INSTALLED"
            3 -> result = "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> result = "RESULT_NOT_WRITABLE"
            5 -> result = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> result = "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> result = "RESULT_IO_EXCEPTION"
            8 -> result = "RESULT_PARSE_EXCEPTION"
            10 -> result = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> result = "RESULT_DELETE_SKIP_FILE_SUCCESS"
        }
        // Codes 6, 7 and 8 log at error level with the throwable. That throwable must be null or a
        // Throwable, or the cast fails.
        if (resultCode == 6
            || resultCode == 7
            || resultCode == 8
        ) {
            android.util.Log.e("ProfileInstaller", result, throwable as Throwable?)
        } else {
            android.util.Log.d("ProfileInstaller", result)
        }
    }

    override fun updateDigest(
        number: ByteArray,
        value: Any?,
        digest: MessageDigest
    ) {
    }

    /**
     * This and readFallbackLong always throw NoSuchElementException, so callers must treat every
     * read as "no value".
     */
    override fun readLong(): Long {
        throw NoSuchElementException()
    }

    override fun readFallbackLong(): Long {
        throw NoSuchElementException()
    }

    override fun logCompressedProfile() {
        android.util.Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Returns the serialized "data" member when present, otherwise the whole object. For example,
     * {"data":{"a":1}} gives {"a":1}, and {"a":1} comes back unchanged.
     */
    override fun extractData(template: String): String {
        val jsonObject = app.channel2.ChannelBase.parseJson(template).asJsonObject
        if (!jsonObject.has("data")) return jsonObject.toString()
        return jsonObject["data"].toString()
    }

    override fun createBitmapSized(width: Int, height: Int, config: android.graphics.Bitmap.Config): android.graphics.Bitmap {
        return android.graphics.Bitmap.createBitmap(width, height, config)
    }

    override fun onStatus(status: Int) {
    }

    override fun onComplete() {
    }

    override fun next(): Boolean {
        return false
    }

    // Converts a captured YUV or JPEG image into a bitmap rotated by the capture's rotation.
    fun decodeImage(capture: Any?): android.graphics.Bitmap? {
        // The capture must be ImageData, or this cast throws ClassCastException.
        val imageData = capture as ImageData
        val format: Int = imageData.format
        val image = imageData.image
        val rotationDegrees: Int = imageData.rotation
        var imageReaderWrapper: ImageReaderWrapper? = null
        try {
            try {
                // YUV_420_888 takes the RGB conversion path, JPEG and JPEG_R are decoded directly,
                // and any other format throws IllegalArgumentException.
                if (format != ImageFormat.YUV_420_888) {
                    if (format != ImageFormat.JPEG && format != ImageFormat.JPEG_R) {
                        throw IllegalArgumentException("Invalid postview image format : $format")
                    }
                    val frame = image as ImageFrame
                    val bitmap = ImageConverter.toBitmap(frame)
                    // The frame is closed once the bitmap exists. The rotation then runs on the
                    // bitmap with filtering on.
                    frame.close()
                    val matrix = Matrix()
                    matrix.postRotate(rotationDegrees.toFloat())
                    return Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                }
                val proxy = image as ImageFrame
                // A 90 or 270 degree rotation swaps the reader size, so 640x480 at 90 gives a
                // 480x640 reader, while 180 keeps 640x480.
                val needRotate = rotationDegrees % 180 != 0
                val width = if (needRotate) proxy.height else proxy.width
                val height = if (needRotate) proxy.width else proxy.height
                val reader = ImageReaderWrapper(ImageReaderFactory.create(width, height, 1, 2))
                imageReaderWrapper = reader
                // Four bytes per pixel of the unrotated frame, so 640x480 needs 1,228,800 bytes.
                val rgbaBuffer = ByteBuffer.allocateDirect(proxy.width * proxy.height * 4)
                val converted = ImageProcessingUtil.d(
                    proxy,
                    reader,
                    rgbaBuffer,
                    rotationDegrees,
                    false
                )
                // The input frame is closed before the null check, so it is released even when
                // conversion fails.
                proxy.close()
                if (converted == null) {
                    throw ImageConversionException(0, "Can't covert YUV to RGB", null)
                }
                val bitmap = ImageConverter.toBitmap(converted)
                converted.close()
                return bitmap
            } catch (unsupportedOperationException: UnsupportedOperationException) {
                val outputFormat = if (format == ImageFormat.YUV_420_888) "YUV" else "JPEG"
                throw ImageConversionException(
                    0, "Can't convert $outputFormat to bitmap", unsupportedOperationException
                )
            }
        } finally {
            // Runs on return and on throw. It stays null on the JPEG path, where no reader is
            // made.
            imageReaderWrapper?.close()
        }
    }

    @Throws(IOException::class)
    fun serializeToBase64(list: List<Any?>): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(list)
        objectOutputStream.flush()
        return android.util.Base64.encodeToString(byteArrayOutputStream.toByteArray(), android.util.Base64.DEFAULT)
    }

    override fun interceptResponse(
        response: okhttp3.Response
    ): okhttp3.Response {
        return response
    }

    /**
     * Always false, including for null input.
     */
    fun matches(sequence: CharSequence?): Boolean {
        return false
    }

    override fun toThrowable(exception: Exception): Throwable {
        return exception
    }

    companion object {

        @JvmField
        var instance: app.core3.PlatformBridge? = null

        // Copies the Y, U and V planes into a single NV21 byte array.
        @JvmStatic
        fun yuv420ToNv21(
            imageWidth: Long,
            imageHeight: Long,
            planes: List<ImagePlane>
        ): ByteArray {
            // Long sizes are narrowed to Int before any arithmetic.
            val width: Int = imageWidth.toInt()
            val height: Int = imageHeight.toInt()
            // Only the first three planes are read as Y, U and V; any extra planes are ignored.
            if (planes.size < 3) {
                throw java.lang.IllegalArgumentException("The plane list must contain at least 3 planes (Y, U, V).")
            }
            val planeY = planes[0]
            val planeU = planes[1]
            val planeV = planes[2]
            val byteBufferY = planeY.buffer
            val byteBufferU = planeU.buffer
            val byteBufferV = planeV.buffer
            // Rewinding makes every read start at position 0, whatever earlier consumers did to
            // the buffers.
            byteBufferY.rewind()
            byteBufferU.rewind()
            byteBufferV.rewind()
            val ySize = byteBufferY.remaining()
            // Interleaved V/U needs width*height/2 bytes. For a tight 640x480 frame that is
            // 307,200 Y bytes plus 153,600 chroma bytes, or 460,800 in total.
            val required = (width * height) / 2
            val nv21 = ByteArray(required + ySize)
            var pos: Int
            val rowStrideY = planeY.rowStride
            // When rows carry no padding, the Y plane is copied in one bulk read; otherwise it is
            // copied row by row.
            if (rowStrideY == width) {
                byteBufferY.get(nv21, 0, ySize)
                pos = ySize
            } else {
                var offset = 0
                val yRow = ByteArray(width)
                val lastRow = height - 1
                var yRowIndex = 0
                while (yRowIndex < height) {
                    byteBufferY.get(yRow, 0, width)
                    java.lang.System.arraycopy(yRow, 0, nv21, offset, width)
                    offset = offset + width
                    // Moves the position back by width and forward by the stride to skip row
                    // padding; a width of 640 with a stride of 704 skips 64 bytes. The last row is
                    // left alone because the buffer may end before a full stride.
                    if (yRowIndex < lastRow) {
                        byteBufferY.position((byteBufferY.position() - width) + rowStrideY)
                    }
                    yRowIndex++
                }
                pos = offset
            }
            val rowStrideU = planeU.rowStride
            val rowStrideV = planeV.rowStride
            val pixelStrideU = planeU.pixelStride
            val pixelStrideV = planeV.pixelStride
            var pos2 = pos
            // Rows are sized by stride, but the final chroma row is often shorter, which the
            // clamping below handles.
            val uRow = ByteArray(rowStrideU)
            val vRow = ByteArray(rowStrideV)
            val chromaRows = height / 2
            var row = 0
            while (row < chromaRows) {
                val remainingU = byteBufferU.remaining()
                // Reading at most the remaining bytes avoids a BufferUnderflowException on a short
                // last row.
                val availableU = if (remainingU < rowStrideU) {
                    remainingU
                } else {
                    rowStrideU
                }
                val remainingV = byteBufferV.remaining()
                val availableV = if (remainingV < rowStrideV) {
                    remainingV
                } else {
                    rowStrideV
                }
                byteBufferU.get(uRow, 0, availableU)
                byteBufferV.get(vRow, 0, availableV)
                val chromaCols = width / 2
                var col = 0
                // Writes V then U for each chroma sample, which is the NV21 order. A pixel stride
                // of 2 picks every other byte from semi-planar buffers, while 1 reads planar
                // buffers.
                while (col < chromaCols) {
                    nv21[pos2++] = vRow[col * pixelStrideV]
                    nv21[pos2++] = uRow[col * pixelStrideU]
                    col++
                }
                row++
            }
            // Returns a fresh copy with the same length and contents as nv21.
            val nv21Buffer = java.nio.ByteBuffer.wrap(nv21)
            val byteArray = ByteArray(nv21Buffer.remaining())
            nv21Buffer.get(byteArray, 0, byteArray.size)
            return byteArray
        }
    }
}
