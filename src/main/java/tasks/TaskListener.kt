package tasks

/** Told when a payment task is finished (the host's receipt listener). */
interface TaskListener {
    fun onTaskFinished(task: Any?)
}
