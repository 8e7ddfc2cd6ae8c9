/*
 * Round-trips the crash report model and the Identify event through Moshi with Kotlin reflection,
 * and calls WrappingJsonAdapter directly. The crash model's adapter is hand-written, so the tests
 * pin its JSON names, its handling of unknown, absent and null keys, and its errors for null input
 * and wrong types.
 */
package standalone

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.WrappingJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ir.dorravo.analytics.messaging.Identify
import ir.dorravo.sentry.model.ContextModel
import ir.dorravo.sentry.model.ExceptionModel
import ir.dorravo.sentry.model.ExtrasModel
import ir.dorravo.sentry.model.ModulesModel
import ir.dorravo.sentry.model.SentryCrashModel
import ir.dorravo.sentry.model.SentryCrashModelJsonAdapter
import ir.dorravo.sentry.model.TagsModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timing.Time

/** J14 crash report JSON and J15 analytics JSON, through real Moshi and the hand-written adapters. */
@RunWith(RobolectricTestRunner::class)
class JsonModelsTest {
    /**
     * KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin classes through reflection.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    @Test
    fun crashModelGoesToJsonAndBack() {
        val adapter = moshi.adapter(SentryCrashModel::class.java)
        val tags = TagsModel("brand", "com.app", "android", 35, 21, "prod", "error", "15", true, 3, false)
        val crash = SentryCrashModel(
            "boom", "1.0", ModulesModel("2.1"), ContextModel("pixel", "15"), tags,
            ExtrasModel(7, true), listOf(ExceptionModel("IllegalStateException", "bad")),
        )
        val json = adapter.toJson(crash)
        // The JSON keys differ from the property names: the modules version is written under
        // Metrix and the extras count under "events count".
        assertTrue(json, json.contains("\"Metrix\":\"2.1\"") && json.contains("\"events count\":7"))
        assertTrue(json, json.contains("\"os.rooted\":true") && json.contains("\"sentry.interfaces.Exception\":["))
        // Reading back must give a model equal to the one written, so the check relies on the
        // models' equals.
        assertEquals(crash, adapter.fromJson(json))
        // unknown names are skipped, absent and null keys read as null
        val partial = adapter.fromJson("""{"other":[1],"message":null,"tags":{"app":"x"},"extra":{"uses Proguard":false}}""")!!
        assertNull(partial.message)
        // Only the key given inside tags is set; every other tag reads as null.
        assertEquals(TagsModel().copy(null, "x", null, null, null, null, null, null, null, null, null), partial.tags)
        assertEquals(ExtrasModel(null, false), partial.extra)
    }

    @Test
    fun nullAndWrongTypeTakeTheErrorPaths() {
        val adapter = moshi.adapter(SentryCrashModel::class.java)
        // the adapter itself rejects null; Moshi hands it out wrapped in nullSafe()
        assertThrows(NullPointerException::class.java) { SentryCrashModelJsonAdapter(moshi).toJson(null) }
        assertEquals("null", adapter.toJson(null))
        // A top-level array, a string where a tag number is expected, and a string where the
        // modules object is expected each throw JsonDataException.
        assertThrows(JsonDataException::class.java) { adapter.fromJson("[]") }
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"tags":{"targetSDKVersion":"x"}}""") }
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"modules":"2.1"}""") }
    }

    @Test
    fun identifyRoundTrips() {
        val adapter = moshi.adapter(Identify::class.java)
        val identify = Identify("user-1").apply { signature = "sig"; time = Time(1234) }
        val back = adapter.fromJson(adapter.toJson(identify))!!
        // `id` is never set here but survives the round trip, so it is compared with the
        // original's own value.
        assertEquals(listOf("user-1", "system", identify.id, "sig", Time(1234), "identify"),
            listOf(back.identity, back.event, back.id, back.signature, back.time, back.type))
        // a missing identity takes its default through the synthetic constructor
        val noIdentity = adapter.fromJson("""{"id":"9","time":{"millis":5}}""")!!
        assertEquals(listOf(null, "9", Time(5), "identify"), listOf(noIdentity.identity, noIdentity.id, noIdentity.time, noIdentity.type))
        // Unlike an absent identity, an explicit null for event is an error.
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"event":null}""") }
    }

    @Test
    fun wrappingAdapterWritesNullsAndReadsWholeNumbers() {
        val any = moshi.adapter(Any::class.java)
        assertEquals("""{"a":null}""", WrappingJsonAdapter(any, 0).toJson(mapOf("a" to null)))
        // With 2 as the second argument, an integral number reads as Long and any other number as
        // Double. 1e20 is integral but beyond Long's range, so it stays a Double.
        assertEquals(5L, WrappingJsonAdapter(any, 2).fromJson("5"))
        assertEquals(2.5, WrappingJsonAdapter(any, 2).fromJson("2.5"))
        assertEquals(1.0e20, WrappingJsonAdapter(any, 2).fromJson("1e20"))
        assertThrows(JsonDataException::class.java) {
            // With the Time adapter wrapped under argument 1, the extra key x makes the read fail.
            WrappingJsonAdapter(moshi.adapter(Time::class.java) as com.squareup.moshi.JsonAdapter<Any?>, 1).fromJson("""{"millis":1,"x":2}""")
        }
    }
}
