/*
 * Converts ModulesModel to and from a JSON object with the single key "Metrix", handing the value
 * to a nullable String adapter. Unknown keys are skipped together with their values. A missing key
 * leaves the field null, taken from an empty model. toJson always writes the key and throws on a
 * null model.
 */
package ir.dorravo.sentry.model;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import kotlin.collections.SetsKt;

public final class ModulesModelJsonAdapter extends JsonAdapter<ModulesModel> {
    private final JsonAdapter<String> nullableStringAdapter;
    private final JsonReader.Options options;

    public ModulesModelJsonAdapter(Moshi moshi) {
        this.options = JsonReader.Options.of("Metrix");
        this.nullableStringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "metrixVersion");
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(ModulesModel)";
    }

    @Override
    public ModulesModel fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // Set when "Metrix" appears, even with a JSON null value; a repeated key keeps its last
        // value.
        int metrixVersionSet = 0;
        String metrixVersion = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
                // The options hold a single name, so 0 is the only index a match can return.
                if (index == 0) {
                    metrixVersion = this.nullableStringAdapter.fromJson(reader);
                    metrixVersionSet = 1;
                }
            } else {
                // unknown name: skip it together with its value
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        ModulesModel modulesModel = new ModulesModel(null);
        // Example: {} and {"Metrix": null} both give a null field. The first gets it from the
        // empty model, the second from the adapter.
        return modulesModel.copy(metrixVersionSet == 0 ? modulesModel.metrixVersion : metrixVersion);
    }

    @Override
    public void toJson(JsonWriter writer, ModulesModel modulesModel) throws IOException {
        if (modulesModel != null) {
            writer.beginObject();
            writer.name("Metrix");
            // The key is written even when the value is null; how the null is written is up to the
            // delegate adapter.
            this.nullableStringAdapter.toJson(writer, modulesModel.metrixVersion);
            writer.endObject();
            return;
        }
        throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
    }
}
