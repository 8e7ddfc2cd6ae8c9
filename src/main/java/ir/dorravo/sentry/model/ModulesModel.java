/*
 * A Moshi-annotated value holder for one nullable string under the JSON key "Metrix". equals,
 * hashCode and toString cover that single field. The mask constructor and the no-argument
 * constructor both yield a null field.
 */
package ir.dorravo.sentry.model;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true)
public final class ModulesModel {

    public String metrixVersion;

    public ModulesModel(@Json(name = "Metrix") String metrixVersion) {
        this.metrixVersion = metrixVersion;
    }

    /**
     * Ignores both arguments and builds a model whose string is null.
     */
    public ModulesModel(String metrixVersion, int mask) {
        this(null);
    }

    public final ModulesModel copy(@Json(name = "Metrix") String metrixVersion) {
        return new ModulesModel(metrixVersion);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            // Two models with null strings are equal, because Intrinsics.areEqual treats two nulls
            // as equal.
            return (other instanceof ModulesModel) && Intrinsics.areEqual(this.metrixVersion, ((ModulesModel) other).metrixVersion);
        }
        return true;
    }

    @Override
    public int hashCode() {
        String metrixVersion = this.metrixVersion;
        // A null string hashes to 0; otherwise the hash is the string's own.
        if (metrixVersion != null) {
            return metrixVersion.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "ModulesModel(metrixVersion=" + this.metrixVersion + ")";
    }

    public ModulesModel() {
        this(null, 1);
    }
}
