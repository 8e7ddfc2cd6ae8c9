/*
 * Reads stored preferences from one file through PrefsSerializer and refuses to read once the
 * source is closed. close only sets the shared AtomicBoolean, so a read that is already past the
 * check still runs to the end. A missing file gives PrefsData(true) instead of an exception.
 */
package app.core2

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean
import prefs.PrefsData
import prefs.PrefsSerializer

open class FileSource(@JvmField val file: File) : ReadAccess {
    @JvmField
    val closed = AtomicBoolean(false)

    final override fun close() {
        closed.set(true)
    }

    companion object {
        @JvmStatic
        suspend fun readFileSuspend(fileSource: FileSource): PrefsData {
            val serializer = PrefsSerializer.instance
            if (fileSource.closed.get()) {
                throw IllegalStateException("This scope has already been closed.")
            }
            return try {
                // use closes the stream even when readFrom throws.
                FileInputStream(fileSource.file).use { serializer.readFrom(it) }
            } catch (e: FileNotFoundException) {
                // the file may have been created after the first open attempt
                if (fileSource.file.exists()) {
                    FileInputStream(fileSource.file).use { serializer.readFrom(it) }
                } else {
                    PrefsData(true)
                }
            }
        }
    }
}
