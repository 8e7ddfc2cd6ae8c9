package app.logging

import app.logger.Logger

/**
 * A lambda that flushes a grouped log when it fires.
 *
 * When invoked, this lambda:
 * 1. Retrieves the pending log entries for the given [key]
 * 2. If there are 2+ entries, creates a [GroupedLogItem]
 *    and passes it to the item's listener
 * 3. Forwards the resulting log item through the logger pipeline
 * 4. Removes the key from the logger's debounce and grouping maps
 *
 * If only a single entry exists, it is forwarded as a regular log item.
 * On any exception, an [LogLevel.ERROR] log item is logged instead.
 *
 * @param key Grouping key identifying the log entries to flush
 * @param item The [LogItem] used as template for the resulting grouped item
 */
internal class LogFlushLambda(
    private val logger: Logger,
    private val key: String,
    private val item: LogItem
) : (Boolean) -> Unit {
    override fun invoke(fired: Boolean) {
        val pendingGroups = logger.pendingGroups
        try {
            // A missing key throws here. The error is caught below, and the cleanup still runs.
            val entries = pendingGroups[key]!!
            // With fewer than two entries, the template is published unchanged and the listener is
            // not called.
            val finalItem = if (entries.size < 2) {
                item
            } else {
                // The listener sees the grouped item before it is published. The template's extras
                // are not copied into it.
                GroupedLogItem(logger, entries, item.message, item.tags, item.level, item.throwable, item.levelOverride).also { item.listener?.invoke(it) }
            }

            logger.publish(finalItem)
        } catch (e: Exception) {
            logger.log(LogItem(logger, message = (e.message ?: ""), level = LogLevel.ERROR, throwable = e))
        }

        // The cleanup runs on both the success and the failure path, so the next item for this key
        // starts a fresh group.
        logger.debouncers.remove(key)
        pendingGroups.remove(key)
    }
}
