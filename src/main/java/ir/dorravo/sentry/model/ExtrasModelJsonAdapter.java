/*
 * Converts ExtrasModel to and from a JSON object, handing each value to a nullable Moshi adapter.
 * fromJson records which known keys appeared; a missing key takes the field value of an empty
 * model, which is null. toJson always writes both keys, and a null model throws instead of
 * producing output.
 */
package ir.dorravo.sentry.model;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import kotlin.collections.SetsKt;

public final class ExtrasModelJsonAdapter extends JsonAdapter<ExtrasModel> {
    private final JsonAdapter<Boolean> nullableBooleanAdapter;
    private final JsonAdapter<Integer> nullableIntAdapter;
    private final JsonReader.Options options;

    public ExtrasModelJsonAdapter(Moshi moshi) {
        // selectName returns indices in this order: 0 for "events count" and 1 for "uses
        // Proguard".
        this.options = JsonReader.Options.of("events count", "uses Proguard");
        this.nullableIntAdapter = moshi.adapter(Integer.class, SetsKt.emptySet(), "eventsCount");
        this.nullableBooleanAdapter = moshi.adapter(Boolean.class, SetsKt.emptySet(), "usesProguard");
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(ExtrasModel)";
    }

    @Override
    public ExtrasModel fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        Integer eventsCount = null;
        // The flags mark that a key was seen. A key present with a JSON null still sets its flag
        // and yields null.
        int eventsCountSet = 0;
        Boolean usesProguard = null;
        int usesProguardSet = 0;
        while (reader.hasNext()) {
            // If a key repeats, each occurrence is read again and the last value wins.
            int index = reader.selectName(this.options);
            if (index != -1) {
                if (index != 0) {
                    // No index other than 0 or 1 can match, so this branch covers every remaining
                    // known name.
                    if (index == 1) {
                        usesProguard = this.nullableBooleanAdapter.fromJson(reader);
                        usesProguardSet = 1;
                    }
                } else {
                    eventsCount = this.nullableIntAdapter.fromJson(reader);
                    eventsCountSet = 1;
                }
            } else {
                // unknown name: skip it together with its value
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        ExtrasModel extrasModel = new ExtrasModel(null, null);
        // Example: {"events count": 5, "other": 1} skips "other", so eventsCount is 5 and
        // usesProguard stays null from the empty model.
        return extrasModel.copy(eventsCountSet == 0 ? extrasModel.eventsCount : eventsCount, usesProguardSet == 0 ? extrasModel.usesProguard : usesProguard);
    }

    @Override
    public void toJson(JsonWriter writer, ExtrasModel extrasModel) throws IOException {
        if (extrasModel != null) {
            writer.beginObject();
            writer.name("events count");
            this.nullableIntAdapter.toJson(writer, extrasModel.eventsCount);
            writer.name("uses Proguard");
            this.nullableBooleanAdapter.toJson(writer, extrasModel.usesProguard);
            writer.endObject();
            return;
        }
        // Nothing has been written to the writer when this throws.
        throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
    }
}
