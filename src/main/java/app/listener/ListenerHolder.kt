package app.listener

import tasks.TaskListener

/** Holds a screen's listener, or the host's receipt [task]; the kind and flag are kept as given. */
class ListenerHolder(val kind: Int, val flag: Boolean) {
    var listener: Any? = null
    var task: TaskListener? = null
}
