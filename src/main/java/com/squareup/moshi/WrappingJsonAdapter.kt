/*
 * Wraps another adapter and changes one setting around its work, chosen by a mode number fixed at
 * construction. Modes 0 and 1 set a flag on the writer or reader, call the delegate, then restore
 * the old flag. The remaining mode reads a number token itself and hands every other token to the
 * delegate.
 */
package com.squareup.moshi

/**
 * Wraps a [JsonAdapter] with handling for the setting selected by [mode]:
 * 0 serializes nulls, 1 fails on unknown names, any other value reads
 * numbers as [Long] or [Double].
 */
internal class WrappingJsonAdapter(
    val delegate: JsonAdapter<Any?>,
    val mode: Int,
) : JsonAdapter<Any?>() {

    override fun fromJson(reader: JsonReader): Any? {
        return when (mode) {
            0 -> delegate.fromJson(reader)
            1 -> {
                // The old value is restored in finally, so a delegate that throws still leaves the
                // reader's flag as the caller had it.
                val prevFailOnUnknown = reader.failOnUnknown
                reader.failOnUnknown = true
                try {
                    delegate.fromJson(reader)
                } finally {
                    reader.failOnUnknown = prevFailOnUnknown
                }
            }
            else -> {
                // Only the token at the current position is checked, so numbers nested in an array
                // or object go to the delegate. For example, 42 gives Long 42 and 4.2 gives Double
                // 4.2.
                if (reader.peek() == JsonReader.Token.NUMBER) {
                    val value = reader.nextString()
                    if (value.contains(".")) {
                        value.toDouble()
                    } else {
                        // An exponent or a whole number past Long's range reads as a Double.
                        value.toLongOrNull() ?: value.toDouble()
                    }
                } else {
                    delegate.fromJson(reader)
                }
            }
        }
    }

    override fun isLenient(): Boolean {
        return when (mode) {
            0 -> delegate.isLenient()
            1 -> delegate.isLenient()
            else -> super.isLenient()
        }
    }

    override fun toJson(writer: JsonWriter, value: Any?) {
        when (mode) {
            0 -> {
                val prevSerializeNulls = writer.serializeNulls
                writer.serializeNulls = true
                try {
                    delegate.toJson(writer, value)
                } finally {
                    writer.serializeNulls = prevSerializeNulls
                }
            }
            1 -> delegate.toJson(writer, value)
            else -> delegate.toJson(writer, value)
        }
    }

    override fun toString(): String {
        return when (mode) {
            // The template inserts the delegate's own toString and appends the literal suffix, so
            // a delegate printing Foo gives Foo.serializeNulls().
            0 -> "$delegate.serializeNulls()"
            1 -> "$delegate.failOnUnknown()"
            else -> super.toString()
        }
    }
}
