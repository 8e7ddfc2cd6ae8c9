package app.core2

/** A file's canonical path, as CanonicalPathMapper makes it; equal paths give equal values. */
data class CanonicalPath(val path: String)
