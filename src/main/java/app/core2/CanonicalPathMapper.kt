/*
 * Turns a File into a CanonicalPath holding the absolute path of its canonical form; canonicalFile
 * may throw IOException, and the shared instance has arity 1.
 */
package app.core2

import java.io.File
import kotlin.jvm.internal.Lambda

class CanonicalPathMapper(arity: Int) : Lambda<CanonicalPath>(arity), Function1<File, CanonicalPath> {

    override fun invoke(file: File): CanonicalPath {
        val absolutePath = file.canonicalFile.absolutePath
        return CanonicalPath(absolutePath)
    }

    companion object {
        @JvmField
        val instance = CanonicalPathMapper(1)
    }
}
