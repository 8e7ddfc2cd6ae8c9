package app.logging

import android.util.Log

/**
 * [LogHandler] implementation backed by Android's [android.util.Log].
 *
 * Maps each [LogLevel] to the corresponding [Log] method;
 * [LogLevel.WTF] maps to [Log.wtf].
 *
 * @param minLevel         Minimum level to forward to Logcat; `null` disables logging.
 * @param appendExtras     Force-appends extras info to every message.
 * @param compactTagListing Flattens multiple tags into a single comma-separated tag string.
 */
class AndroidLogger(
    private val minLevel: LogLevel? = DEFAULT_LEVEL,
    private val appendExtras: Boolean = false,
    private val compactTagListing: Boolean = true
) : LogHandler {

    override fun log(logItem: LogItem) {
        // A null minLevel disables all output, whatever the item's level.
        if (minLevel == null) return
        // When set, levelOverride replaces level for both the filter and the choice of Log method.
        val effectiveLevel = logItem.levelOverride ?: logItem.level
        if (minLevel > effectiveLevel) return

        // With compact listing off, the tag is always "Metrix". Otherwise the tags {a, b} give
        // "Metrix a , b", and an empty set leaves "Metrix " with a trailing space.
        val tags = if (!compactTagListing) "Metrix" else "Metrix ${logItem.tags.joinToString(" , ")}"
        // Android limits log tags to 23 characters on older API levels, so longer tags are cut.
        val tag = if (tags.length <= 23) tags else tags.substring(0, 23)
        var message = logItem.message
        val throwable = logItem.throwable

        // A null message becomes the text "null" once extras are appended.
        if (logItem.isDetailed || appendExtras)
            message = "$message  ${logItem.extras}"

        when (effectiveLevel) {
            // Only Log.wtf has a throwable-only overload, which is used when the message is null.
            LogLevel.WTF -> if (throwable == null) Log.wtf(tag, message ?: "") else if (message == null) Log.wtf(tag, throwable) else Log.wtf(tag, message, throwable)
            LogLevel.ERROR -> if (throwable == null) Log.e(tag, message ?: "") else Log.e(tag, message, throwable)
            LogLevel.DEBUG -> if (throwable == null) Log.d(tag, message ?: "") else Log.d(tag, message, throwable)
            LogLevel.INFO  -> if (throwable == null) Log.i(tag, message ?: "") else Log.i(tag, message, throwable)
            LogLevel.WARN  -> if (throwable == null) Log.w(tag, message ?: "") else Log.w(tag, message, throwable)
            LogLevel.TRACE -> if (throwable == null) Log.v(tag, message ?: "") else Log.v(tag, message, throwable)
        }
    }

    private companion object {
        val DEFAULT_LEVEL = LogLevel.INFO
    }
}
