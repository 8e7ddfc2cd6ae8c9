package app.logging

import app.logger.Logger

/**
 * [LogItem] extension that agregates many other [LogItem]s.
 */
class GroupedLogItem internal constructor(
    logger: Logger,
    val entries: List<LogItem>,
    message: String? = "",
    tags: MutableSet<String> = mutableSetOf(),
    level: LogLevel,
    throwable: Throwable? = null,
    levelOverride: LogLevel? = null
) : LogItem(logger, message, tags, level, throwable, levelOverride)
