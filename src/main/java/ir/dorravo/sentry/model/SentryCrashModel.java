/*
 * A Moshi-annotated holder for a crash event: message, release, modules, contexts, tags, extras
 * and a list of exceptions. The list is read and written under the JSON key
 * "sentry.interfaces.Exception". equals and hashCode cover all seven fields and defer to the
 * nested types' own equals and hashCode. The mask constructor and the no-argument constructor
 * produce an event whose fields are all null.
 */
package ir.dorravo.sentry.model;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true)
public final class SentryCrashModel {

    public ContextModel contexts;

    public ExtrasModel extra;

    public String message;

    public ModulesModel modules;

    public String release;

    public TagsModel tags;

    public List<ExceptionModel> exception;

    public SentryCrashModel(@Json(name = "message") String message, @Json(name = "release") String release, @Json(name = "modules") ModulesModel modules, @Json(name = "contexts") ContextModel contexts, @Json(name = "tags") TagsModel tags, @Json(name = "extra") ExtrasModel extra, @Json(name = "sentry.interfaces.Exception") List<ExceptionModel> exception) {
        this.message = message;
        this.release = release;
        this.modules = modules;
        this.contexts = contexts;
        this.tags = tags;
        this.extra = extra;
        this.exception = exception;
    }

    /**
     * Ignores every argument, mask included, and sets all seven fields to null.
     */
    public SentryCrashModel(String message, String release, ModulesModel modules, ContextModel contexts, TagsModel tags, ExtrasModel extra, List list, int mask) {
        this(null, null, null, null, null, null, null);
    }

    public final SentryCrashModel copy(@Json(name = "message") String message, @Json(name = "release") String release, @Json(name = "modules") ModulesModel modules, @Json(name = "contexts") ContextModel contexts, @Json(name = "tags") TagsModel tags, @Json(name = "extra") ExtrasModel extra, @Json(name = "sentry.interfaces.Exception") List<ExceptionModel> exception) {
        return new SentryCrashModel(message, release, modules, contexts, tags, extra, exception);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            // Nested models are compared with their own equals, and the list with List.equals,
            // which compares elements in order.
            return (other instanceof SentryCrashModel) && Intrinsics.areEqual(this.message, ((SentryCrashModel) other).message) && Intrinsics.areEqual(this.release, ((SentryCrashModel) other).release) && Intrinsics.areEqual(this.modules, ((SentryCrashModel) other).modules) && Intrinsics.areEqual(this.contexts, ((SentryCrashModel) other).contexts) && Intrinsics.areEqual(this.tags, ((SentryCrashModel) other).tags) && Intrinsics.areEqual(this.extra, ((SentryCrashModel) other).extra) && Intrinsics.areEqual(this.exception, ((SentryCrashModel) other).exception);
        }
        return true;
    }

    @Override
    public int hashCode() {
        String message = this.message;
        int i = 0;
        // Each field's hash, or 0 for null, is added in and the running total multiplied by 31, in
        // field order. Example: only extra set, with hash 1293, gives (0 + 1293) * 31 + 0 = 40083.
        int hashCode = (message != null ? message.hashCode() : 0) * 31;
        String release = this.release;
        int hashCode2 = (hashCode + (release != null ? release.hashCode() : 0)) * 31;
        ModulesModel modulesModel = this.modules;
        int hashCode3 = (hashCode2 + (modulesModel != null ? modulesModel.hashCode() : 0)) * 31;
        ContextModel contextModel = this.contexts;
        int hashCode4 = (hashCode3 + (contextModel != null ? contextModel.hashCode() : 0)) * 31;
        TagsModel tagsModel = this.tags;
        int hashCode5 = (hashCode4 + (tagsModel != null ? tagsModel.hashCode() : 0)) * 31;
        ExtrasModel extrasModel = this.extra;
        int hashCode6 = (hashCode5 + (extrasModel != null ? extrasModel.hashCode() : 0)) * 31;
        List<ExceptionModel> list = this.exception;
        if (list != null) {
            i = list.hashCode();
        }
        return hashCode6 + i;
    }

    @Override
    public String toString() {
        // Nested models print through their own toString, so an ExtrasModel shows up as
        // "ExtrasModel(eventsCount=..., usesProguard=...)".
        return "SentryCrashModel(message=" + this.message + ", release=" + this.release + ", modules=" + this.modules + ", contexts=" + this.contexts + ", tags=" + this.tags + ", extra=" + this.extra + ", exception=" + this.exception + ")";
    }

    public SentryCrashModel() {
        // The mask value is ignored, so this is simply the all-null event.
        this(null, null, null, null, null, null, null, 127);
    }
}
