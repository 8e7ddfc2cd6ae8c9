/*
 * Holds one log entry's level, tags, message, optional throwable, level override and extras, plus
 * flags and a listener; dispatch hands the item to its own logger's log.
 */
package app.logging

import app.logger.Logger
import java.util.Calendar
import java.util.Date

/**
 * An object that represents an item to be logged.
 */
open class LogItem(
    val logger: Logger,
    message: String? = "",
    val tags: MutableSet<String> = mutableSetOf<String>(),
    val level: LogLevel,
    throwable: Throwable? = null,
    val levelOverride: LogLevel? = null,
    extras: Map<String, Any?> = emptyMap()
) {
    /**
     * Set when the item is built, not when it is dispatched.
     */
    internal val timestamp: Date = Calendar.getInstance().time

    var message: String? = message
        private set

    var throwable: Throwable? = throwable
        private set

    var extras: Map<String, Any?> = extras
        private set

    var isHandled: Boolean = false

    var isDetailed: Boolean = false

    var source: String? = null

    var timeMillis: Long? = null

    var listener: ((GroupedLogItem) -> Unit)? = null


    /**
     * Dispatches this log item.
     */
    fun dispatch() {
        logger.log(this)
    }

    /**
     * Add an extra into this item.
     */
    @Suppress("UNCHECKED_CAST")
    fun putExtra(value: Any?, key: String) {
        // A non-mutable map such as the default emptyMap() is first swapped for a mutable copy, so
        // later puts write into this item's own map.
        if (extras !is MutableMap<*, *>)
            extras = extras.toMutableMap()

        (extras as MutableMap<String, Any?>)[key] = value
    }

    fun addTags(vararg values: String) {
        // Tags form a set, so duplicates are dropped; a GroupedLogItem receives the same tags set,
        // so changes show in both.
        this.tags.addAll(values)
    }
}
