/*
 * Converts TagsModel to and from a JSON object using three shared nested adapters: one for
 * strings, one for integers, one for booleans. Reading walks the object and uses a fixed key table
 * to route each value to its local and mark it as seen. It then lays the seen values over an
 * all-null TagsModel through copy, so a missing key and an explicit null both end as null. Writing
 * emits all eleven keys in the table's order and spelling, which lets written output read back
 * into the same fields.
 */
package ir.dorravo.sentry.model;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import kotlin.collections.SetsKt;

import java.io.IOException;

public final class TagsModelJsonAdapter extends JsonAdapter<TagsModel> {
    /**
     * Key order fixes the case numbers in fromJson, from brand at 0 to attributed at 10, with
     * os.rooted at 8. Any change here must be matched in the switch.
     */
    private final JsonReader.Options options;

    /**
     * Serves the six string fields: brand, app, engine, environment, level and os.
     */
    private final JsonAdapter<String> nullableStringAdapter;
    /**
     * Serves targetSDKVersion, minSDKVersion and sessionNumber.
     */
    private final JsonAdapter<Integer> nullableIntAdapter;
    /**
     * Serves os.rooted and attributed.
     */
    private final JsonAdapter<Boolean> nullableBooleanAdapter;

    public TagsModelJsonAdapter(Moshi moshi) {
        this.options = JsonReader.Options.of("brand", "app", "engine", "targetSDKVersion", "minSDKVersion", "environment",
                "level", "os", "os.rooted", "sessionNumber", "attributed");
        this.nullableStringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "brand");
        // Boxed Integer and Boolean are requested so that a JSON null decodes to null instead of
        // failing as a primitive would.
        this.nullableIntAdapter = moshi.adapter(Integer.class, SetsKt.emptySet(), "targetSDKVersion");
        this.nullableBooleanAdapter = moshi.adapter(Boolean.class, SetsKt.emptySet(), "rooted");
    }

    @Override
    public TagsModel fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        String brand = null;
        boolean brandSet = false;
        String packageName = null;
        boolean packageNameSet = false;
        String engineName = null;
        boolean engineNameSet = false;
        Integer targetSdkVersion = null;
        boolean targetSdkVersionSet = false;
        Integer minSdkVersion = null;
        boolean minSdkVersionSet = false;
        String environment = null;
        boolean environmentSet = false;
        String level = null;
        boolean levelSet = false;
        String os = null;
        boolean osSet = false;
        Boolean rooted = null;
        boolean rootedSet = false;
        Integer sessionNumber = null;
        boolean sessionNumberSet = false;
        Boolean attributed = null;
        boolean attributedSet = false;
        while (reader.hasNext()) {
            // selectName yields the key's index in options, or -1 when the key is not listed.
            switch (reader.selectName(this.options)) {
                case -1:
                    // An unlisted key is skipped together with its value, however deeply nested,
                    // so a key such as {"device":{...}} is ignored.
                    reader.skipName();
                    reader.skipValue();
                    continue;
                case 0:
                    brand = this.nullableStringAdapter.fromJson(reader);
                    brandSet = true;
                    continue;
                case 1:
                    packageName = this.nullableStringAdapter.fromJson(reader);
                    packageNameSet = true;
                    continue;
                case 2:
                    engineName = this.nullableStringAdapter.fromJson(reader);
                    engineNameSet = true;
                    continue;
                case 3:
                    // A value the Integer adapter cannot read as an int, such as 3.5 or "x", makes
                    // it throw, and the exception leaves fromJson without a result.
                    targetSdkVersion = this.nullableIntAdapter.fromJson(reader);
                    targetSdkVersionSet = true;
                    continue;
                case 4:
                    minSdkVersion = this.nullableIntAdapter.fromJson(reader);
                    minSdkVersionSet = true;
                    continue;
                case 5:
                    environment = this.nullableStringAdapter.fromJson(reader);
                    environmentSet = true;
                    continue;
                case 6:
                    level = this.nullableStringAdapter.fromJson(reader);
                    levelSet = true;
                    continue;
                case 7:
                    os = this.nullableStringAdapter.fromJson(reader);
                    osSet = true;
                    continue;
                case 8:
                    // The os.rooted key lands in rooted. As with every case, a repeated key
                    // overwrites the earlier value.
                    rooted = this.nullableBooleanAdapter.fromJson(reader);
                    rootedSet = true;
                    continue;
                case 9:
                    sessionNumber = this.nullableIntAdapter.fromJson(reader);
                    sessionNumberSet = true;
                    continue;
                case 10:
                    attributed = this.nullableBooleanAdapter.fromJson(reader);
                    attributedSet = true;
                    continue;
                default:
                    continue;
            }
        }
        reader.endObject();
        // The trailing int picks TagsModel's defaults constructor, which ignores its arguments, so
        // every field of this instance is null. Example: {"brand":"x","level":null} sets brand to
        // "x" and leaves the other ten null, the same as if level had been left out.
        TagsModel result = new TagsModel(null, null, null, null, null,
                null, null, null, null, null, null, 2047);
        // Each flag chooses between the parsed value and the default instance's field. Since
        // TagsModel's defaults are all null, an unseen key comes out null either way.
        return result.copy(
                brandSet ? brand : result.brand,
                packageNameSet ? packageName : result.packageName,
                engineNameSet ? engineName : result.engineName,
                targetSdkVersionSet ? targetSdkVersion : result.targetSdkVersion,
                minSdkVersionSet ? minSdkVersion : result.minSdkVersion,
                environmentSet ? environment : result.environment,
                levelSet ? level : result.level,
                osSet ? os : result.os,
                rootedSet ? rooted : result.rooted,
                sessionNumberSet ? sessionNumber : result.sessionNumber,
                attributedSet ? attributed : result.attributed
        );
    }

    @Override
    public void toJson(JsonWriter writer, TagsModel model) throws IOException {
        // A null model raises NullPointerException; wrap the adapter with nullSafe() to write JSON
        // null instead.
        if (model == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        // All eleven keys are written, null fields included. The nested adapters emit the nulls,
        // and the writer's null setting decides whether those keys appear.
        writer.name("brand");
        this.nullableStringAdapter.toJson(writer, model.brand);
        writer.name("app");
        this.nullableStringAdapter.toJson(writer, model.packageName);
        writer.name("engine");
        this.nullableStringAdapter.toJson(writer, model.engineName);
        writer.name("targetSDKVersion");
        this.nullableIntAdapter.toJson(writer, model.targetSdkVersion);
        writer.name("minSDKVersion");
        this.nullableIntAdapter.toJson(writer, model.minSdkVersion);
        writer.name("environment");
        this.nullableStringAdapter.toJson(writer, model.environment);
        writer.name("level");
        this.nullableStringAdapter.toJson(writer, model.level);
        writer.name("os");
        this.nullableStringAdapter.toJson(writer, model.os);
        // Written under os.rooted to match the key table, so fromJson reads it back into rooted.
        writer.name("os.rooted");
        this.nullableBooleanAdapter.toJson(writer, model.rooted);
        writer.name("sessionNumber");
        this.nullableIntAdapter.toJson(writer, model.sessionNumber);
        writer.name("attributed");
        this.nullableBooleanAdapter.toJson(writer, model.attributed);
        writer.endObject();
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(TagsModel)";
    }
}
