/*
 * A Moshi-annotated value holder for two nullable extras, read and written under the JSON keys
 * "events count" and "uses Proguard". equals, hashCode and toString all cover both fields. The
 * mask constructor and the no-argument constructor both produce a model whose fields are both
 * null.
 */
package ir.dorravo.sentry.model;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true)
public final class ExtrasModel {

    public Integer eventsCount;

    public Boolean usesProguard;

    public ExtrasModel(@Json(name = "events count") Integer eventsCount, @Json(name = "uses Proguard") Boolean usesProguard) {
        this.eventsCount = eventsCount;
        this.usesProguard = usesProguard;
    }

    /**
     * Ignores every argument, mask included, and builds a model with both fields null.
     */
    public ExtrasModel(Integer eventsCount, Boolean usesProguard, int mask) {
        this(null, null);
    }

    public final ExtrasModel copy(@Json(name = "events count") Integer eventsCount, @Json(name = "uses Proguard") Boolean usesProguard) {
        return new ExtrasModel(eventsCount, usesProguard);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            // Intrinsics.areEqual treats two nulls as equal, so two empty models compare equal.
            return (other instanceof ExtrasModel) && Intrinsics.areEqual(this.eventsCount, ((ExtrasModel) other).eventsCount) && Intrinsics.areEqual(this.usesProguard, ((ExtrasModel) other).usesProguard);
        }
        return true;
    }

    @Override
    public int hashCode() {
        Integer eventsCount = this.eventsCount;
        // Example: eventsCount 2 and usesProguard true give 2*31 + 1231 = 1293; both null give 0.
        int hashCode = (eventsCount != null ? eventsCount.hashCode() : 0) * 31;
        Boolean usesProguard = this.usesProguard;
        return hashCode + (usesProguard != null ? usesProguard.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ExtrasModel(eventsCount=" + this.eventsCount + ", usesProguard=" + this.usesProguard + ")";
    }

    public ExtrasModel() {
        this(null, null, 3);
    }
}
