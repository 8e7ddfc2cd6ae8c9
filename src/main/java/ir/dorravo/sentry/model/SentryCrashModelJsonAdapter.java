/*
 * Converts SentryCrashModel to and from a JSON object through seven nested adapters, which the
 * constructor fetches once and which are then reused for every call. Reading walks the object's
 * keys and matches each against a fixed key table, whose position picks the target local. It
 * records which keys it saw, then lays those values over a freshly built SentryCrashModel through
 * copy. Writing emits the same seven keys in table order, so written output reads back into the
 * same fields. The exception list travels under the key "sentry.interfaces.Exception", not under
 * its field name.
 */
package ir.dorravo.sentry.model;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.List;

public final class SentryCrashModelJsonAdapter extends JsonAdapter<SentryCrashModel> {
    /**
     * Key table for selectName: each name's position is its case number in fromJson, so reordering
     * or inserting a name means renumbering the switch.
     */
    private final JsonReader.Options options;

    /**
     * Shared by message and release, since both are nullable strings.
     */
    private final JsonAdapter<String> nullableStringAdapter;
    private final JsonAdapter<ModulesModel> nullableModulesModelAdapter;
    private final JsonAdapter<ContextModel> nullableContextModelAdapter;
    private final JsonAdapter<TagsModel> nullableTagsModelAdapter;
    private final JsonAdapter<ExtrasModel> nullableExtrasModelAdapter;
    private final JsonAdapter<List<ExceptionModel>> nullableListOfExceptionModelAdapter;

    public SentryCrashModelJsonAdapter(Moshi moshi) {
        this.options = JsonReader.Options.of("message", "release", "modules", "contexts", "tags", "extra", "sentry.interfaces.Exception");
        // The third argument only labels the adapter lookup; the key matched on input is whatever
        // name sits at the matching index in options.
        this.nullableStringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "message");
        this.nullableModulesModelAdapter = moshi.adapter(ModulesModel.class, SetsKt.emptySet(), "modules");
        this.nullableContextModelAdapter = moshi.adapter(ContextModel.class, SetsKt.emptySet(), "contexts");
        this.nullableTagsModelAdapter = moshi.adapter(TagsModel.class, SetsKt.emptySet(), "tags");
        this.nullableExtrasModelAdapter = moshi.adapter(ExtrasModel.class, SetsKt.emptySet(), "extra");
        // A parameterized List<ExceptionModel> type is built so Moshi resolves an adapter for the
        // element type rather than for a raw list.
        this.nullableListOfExceptionModelAdapter = moshi.adapter(Types.newParameterizedType(List.class, ExceptionModel.class), SetsKt.emptySet(), "exception");
    }

    @Override
    public SentryCrashModel fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        String message = null;
        boolean messageSet = false;
        String release = null;
        boolean releaseSet = false;
        ModulesModel modules = null;
        boolean modulesSet = false;
        ContextModel contexts = null;
        boolean contextsSet = false;
        TagsModel tags = null;
        boolean tagsSet = false;
        ExtrasModel extra = null;
        boolean extraSet = false;
        List<ExceptionModel> exception = null;
        boolean exceptionSet = false;
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key not in the table.
            switch (reader.selectName(this.options)) {
                case -1:
                    // An unknown key is consumed together with its whole value, nested objects
                    // included, so extra fields in the input are tolerated and ignored.
                    reader.skipName();
                    reader.skipValue();
                    continue;
                // Each known case stores the decoded value and raises its flag, and the flag is
                // what tells an explicit JSON null apart from an absent key. A repeated key simply
                // overwrites the earlier value.
                case 0:
                    message = this.nullableStringAdapter.fromJson(reader);
                    messageSet = true;
                    continue;
                case 1:
                    release = this.nullableStringAdapter.fromJson(reader);
                    releaseSet = true;
                    continue;
                case 2:
                    modules = this.nullableModulesModelAdapter.fromJson(reader);
                    modulesSet = true;
                    continue;
                case 3:
                    contexts = this.nullableContextModelAdapter.fromJson(reader);
                    contextsSet = true;
                    continue;
                case 4:
                    tags = this.nullableTagsModelAdapter.fromJson(reader);
                    tagsSet = true;
                    continue;
                case 5:
                    extra = this.nullableExtrasModelAdapter.fromJson(reader);
                    extraSet = true;
                    continue;
                case 6:
                    exception = this.nullableListOfExceptionModelAdapter.fromJson(reader);
                    exceptionSet = true;
                    continue;
                default:
                    continue;
            }
        }
        reader.endObject();
        // Keys not seen take their value from this fresh instance, while keys seen as null stay
        // null. For example, {"release":null} copies null for release and the instance's own
        // values for the other six fields.
        SentryCrashModel result = new SentryCrashModel(null,null,null,null,null,null,null,127);
        return result.copy(
                messageSet ? message : result.message,
                releaseSet ? release : result.release,
                modulesSet ? modules : result.modules,
                contextsSet ? contexts : result.contexts,
                tagsSet ? tags : result.tags,
                extraSet ? extra : result.extra,
                exceptionSet ? exception : result.exception
        );
    }

    @Override
    public void toJson(JsonWriter writer, SentryCrashModel model) throws IOException {
        // A null model is rejected rather than written as JSON null; callers who want null output
        // wrap the adapter with nullSafe().
        if ( model == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        // Every key is written, even for null fields. The nested adapter emits the null, and the
        // writer's null setting decides whether that key appears.
        writer.name("message");
        this.nullableStringAdapter.toJson(writer, model.message);
        writer.name("release");
        this.nullableStringAdapter.toJson(writer, model.release);
        writer.name("modules");
        this.nullableModulesModelAdapter.toJson(writer, model.modules);
        writer.name("contexts");
        this.nullableContextModelAdapter.toJson(writer, model.contexts);
        writer.name("tags");
        this.nullableTagsModelAdapter.toJson(writer, model.tags);
        writer.name("extra");
        this.nullableExtrasModelAdapter.toJson(writer, model.extra);
        // Must match the name in options, so that written output is read back into exception.
        writer.name("sentry.interfaces.Exception");
        this.nullableListOfExceptionModelAdapter.toJson(writer, model.exception);
        writer.endObject();
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(SentryCrashModel)";
    }
}
