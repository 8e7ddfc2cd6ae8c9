package app.listener

/** Holds a screen's listener; the kind and flag are kept as given. */
class ListenerHolder(val kind: Int, val flag: Boolean) {
    var listener: Any? = null
}
