package ir.dorravo.sentry.model;

import java.util.Objects;

/**
 * One exception of the crash event's "sentry.interfaces.Exception" list: its type and message.
 * Moshi reads and writes its fields by name.
 */
public final class ExceptionModel {
    public String type;
    public String value;

    public ExceptionModel() {
    }

    public ExceptionModel(String type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ExceptionModel && Objects.equals(type, ((ExceptionModel) other).type) && Objects.equals(value, ((ExceptionModel) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }
}
