package ir.dorravo.sentry.model;

import java.util.Objects;

/**
 * The crash event's "contexts": the device and OS it happened on. Written from the crash model,
 * which keeps it under "contexts"; Moshi reads and writes its fields by name.
 */
public final class ContextModel {
    public String device;
    public String os;

    public ContextModel() {
    }

    public ContextModel(String device, String os) {
        this.device = device;
        this.os = os;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ContextModel && Objects.equals(device, ((ContextModel) other).device) && Objects.equals(os, ((ContextModel) other).os);
    }

    @Override
    public int hashCode() {
        return Objects.hash(device, os);
    }
}
