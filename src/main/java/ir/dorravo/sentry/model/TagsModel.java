/*
 * Holds the eleven nullable tag values that SentryCrashModel carries under "tags", each tied to a
 * JSON key by @Json on the constructor parameters. The eleven-argument constructor is where the
 * other constructors and copy end up. copy builds a new instance, and equals, hashCode and
 * toString cover all eleven fields. The fields are public and mutable, so an instance changed
 * while it serves as a hash key is still filed under its old hash.
 */
package ir.dorravo.sentry.model;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true)
public final class TagsModel {
    public String brand;
    /**
     * Carried under the JSON key "app".
     */
    public String packageName;
    /**
     * Carried under the JSON key "engine".
     */
    public String engineName;
    public Integer targetSdkVersion;
    public Integer minSdkVersion;
    public String environment;
    public String level;
    public String os;
    /**
     * Read from and written to the key "os.rooted", not "rooted".
     */
    public Boolean rooted;
    public Integer sessionNumber;
    public Boolean attributed;

    public TagsModel() {
        // The trailing int selects the defaults constructor below, which discards every argument,
        // so the result has all eleven fields null.
        this(null, null, null, null, null, null, null, null, null, null, null, 2047);
    }

    /**
     * JSON names differ from field names for packageName (app), engineName (engine), rooted
     * (os.rooted) and the two SDK fields (targetSDKVersion, minSDKVersion). Values are stored as
     * given, null included.
     */
    public TagsModel(
            @Json(name = "brand") String brand, @Json(name = "app") String packageName,
            @Json(name = "engine") String engineName, @Json(name = "targetSDKVersion") Integer targetSdkVersion,
            @Json(name = "minSDKVersion") Integer minSdkVersion, @Json(name = "environment") String environment,
            @Json(name = "level") String level, @Json(name = "os") String os, @Json(name = "os.rooted") Boolean rooted,
            @Json(name = "sessionNumber") Integer sessionNumber, @Json(name = "attributed") Boolean attributed) {

        this.brand = brand;
        this.packageName = packageName;
        this.engineName = engineName;
        this.targetSdkVersion = targetSdkVersion;
        this.minSdkVersion = minSdkVersion;
        this.environment = environment;
        this.level = level;
        this.os = os;
        this.rooted = rooted;
        this.sessionNumber = sessionNumber;
        this.attributed = attributed;
    }

    // Defaults constructor: every property defaults to null, so the given values and mask are not used
    public TagsModel(
            String brand, String packageName, String engineName, Integer targetSdkVersion, Integer minSdkVersion,
            String environment, String level, String os, Boolean rooted, Integer sessionNumber,
            Boolean attributed, int defaultsMask) {
        // TagsModelJsonAdapter relies on this: every key it did not see in the input comes out
        // null.
        this(null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Takes every field explicitly, with no per-field defaults, so callers must pass the current
     * value for any field they mean to keep.
     */
    public final TagsModel copy(
            @Json(name = "brand") String brand, @Json(name = "app") String packageName,
            @Json(name = "engine") String engineName, @Json(name = "targetSDKVersion") Integer targetSdkVersion,
            @Json(name = "minSDKVersion") Integer minSdkVersion, @Json(name = "environment") String environment,
            @Json(name = "level") String level, @Json(name = "os") String os, @Json(name = "os.rooted") Boolean rooted,
            @Json(name = "sessionNumber") Integer sessionNumber, @Json(name = "attributed") Boolean attributed) {
        return new TagsModel(brand, packageName, engineName, targetSdkVersion, minSdkVersion, environment, level, os,
                rooted, sessionNumber, attributed);
    }

    @Override
    public boolean equals(Object o) {
        // The identity check returns true at once. Otherwise any non-TagsModel, null included, is
        // unequal, and all eleven fields are compared with Intrinsics.areEqual, which treats two
        // nulls as equal.
        if (this != o) {
            if (o instanceof TagsModel) {
                TagsModel model = (TagsModel) o;
                if (Intrinsics.areEqual(brand, model.brand) && Intrinsics.areEqual(packageName, model.packageName)
                        && Intrinsics.areEqual(engineName, model.engineName)
                        && Intrinsics.areEqual(targetSdkVersion, model.targetSdkVersion)
                        && Intrinsics.areEqual(minSdkVersion, model.minSdkVersion)
                        && Intrinsics.areEqual(environment, model.environment)
                        && Intrinsics.areEqual(level, model.level) && Intrinsics.areEqual(os, model.os)
                        && Intrinsics.areEqual(rooted, model.rooted)
                        && Intrinsics.areEqual(sessionNumber, model.sessionNumber)
                        && Intrinsics.areEqual(attributed, model.attributed)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31; a null field adds 0, and int
        // overflow simply wraps. With only attributed set to Boolean.TRUE, every earlier step
        // stays 0 and the result is 1231. A field added to equals must be added here too.
        int hash = (brand != null ? brand.hashCode() : 0) * 31;
        hash = (hash + (packageName != null ? packageName.hashCode() : 0)) * 31;
        hash = (hash + (engineName != null ? engineName.hashCode() : 0)) * 31;
        hash = (hash + (targetSdkVersion != null ? targetSdkVersion.hashCode() : 0)) * 31;
        hash = (hash + (minSdkVersion != null ? minSdkVersion.hashCode() : 0)) * 31;
        hash = (hash + (environment != null ? environment.hashCode() : 0)) * 31;
        hash = (hash + (level != null ? level.hashCode() : 0)) * 31;
        hash = (hash + (os != null ? os.hashCode() : 0)) * 31;
        hash = (hash + (rooted != null ? rooted.hashCode() : 0)) * 31;
        hash = (hash + (sessionNumber != null ? sessionNumber.hashCode() : 0)) * 31;
        return hash + (attributed != null ? attributed.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Labels the SDK fields with their JSON spellings rather than their field names.
        return "TagsModel(brand=" + brand + ", packageName=" + packageName + ", engineName=" + engineName
                + ", targetSDKVersion=" + targetSdkVersion + ", minSDKVersion=" + minSdkVersion + ", environment="
                + environment + ", level=" + level + ", os=" + os + ", rooted=" + rooted + ", sessionNumber="
                + sessionNumber + ", attributed=" + attributed + ")";
    }

}
