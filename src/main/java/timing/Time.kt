package timing

/** A point in time, in milliseconds since the epoch. */
data class Time(val millis: Long)
