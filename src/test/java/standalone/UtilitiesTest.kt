/*
 * Exercises small utility classes, one per test: Galois field tables and arithmetic, converter
 * lookup in ConverterRegistry, the two behaviours of ViewAction, deletion of a shared preferences
 * file, and ContextDatabaseFactory opening a database through SupportSQLiteOpenHelper. Every test
 * works on the Robolectric application context and its files.
 */
package standalone

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.galois.GaloisField
import app.storage.PreferencesUtils
import app.transform.ConverterEntry
import app.transform.ConverterRegistry
import app.transform.Transformer
import app.view.ViewAction
import database.factory.ContextDatabaseFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J18: the small utilities with logic. */
@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun galoisFieldTablesAgree() {
        for (field in listOf(GaloisField.FIELD_16, GaloisField.DATA_MATRIX_FIELD_256, GaloisField.QR_CODE_FIELD_256)) {
            for (a in 1 until field.size) {
                assertEquals(a, field.expTable[field.logTable[a]])
                assertEquals(1, field.multiply(a, field.inverse(a)))
                // b always falls between 1 and size - 1, never 0, so its log exists; for FIELD_16
                // and a = 3, b = 21 % 15 + 1 = 7.
                val b = (a * 7) % (field.size - 1) + 1
                assertEquals(field.multiply(b, a), field.multiply(a, b))
                // Summed logs wrap modulo size - 1; in a 16-element field, logs 10 and 9 index the
                // exp table at (10 + 9) % 15 = 4.
                assertEquals(field.expTable[(field.logTable[a] + field.logTable[b]) % (field.size - 1)], field.multiply(a, b))
            }
            // Zero has no logarithm, so `multiply` must handle it apart, and any product with 0 is
            // 0.
            assertEquals(0, field.multiply(0, 5))
        }
        assertEquals(3, GaloisField.FIELD_16.multiply(2, 8))
        // 0 has no inverse and must throw instead of returning a value.
        assertThrows(ArithmeticException::class.java) { GaloisField.FIELD_16.inverse(0) }
        assertEquals("GF(0x12d,256)", GaloisField.DATA_MATRIX_FIELD_256.toString())
    }

    @Test
    fun findConvertersFollowsEntries() {
        val registry = ConverterRegistry(0)
        val transformer = Transformer { resource, _ -> resource }
        registry.entries.add(ConverterEntry(CharSequence::class.java, Integer::class.java, transformer))
        registry.entries.add(ConverterEntry(String::class.java, Long::class.javaObjectType, transformer))
        // A String is accepted by both entries' sources, so Number appears twice, while a
        // StringBuilder is accepted only by CharSequence. The result lists the requested target,
        // not the entry's own Integer or Long.
        assertEquals(listOf(Number::class.java, Number::class.java), registry.findConverters(String::class.java, Number::class.java))
        assertEquals(listOf(Integer::class.java), registry.findConverters(StringBuilder::class.java, Integer::class.java))
        assertEquals(listOf(Number::class.java), registry.findConverters(Integer::class.java, Number::class.java))
        assertEquals(emptyList<Any>(), registry.findConverters(Any::class.java, Number::class.java))
    }

    @Test
    fun viewActionShowsTheKeyboardOrRestoresClickable() {
        val view = View(app).apply { isClickable = false }
        // Argument 1 makes the view clickable again; argument 0 requests the soft keyboard, which
        // is checked through the InputMethodManager shadow.
        ViewAction(view, 1).run()
        assertTrue(view.isClickable)
        val keyboard = shadowOf(app.getSystemService(InputMethodManager::class.java))
        assertFalse(keyboard.isSoftInputVisible)
        ViewAction(view, 0).run()
        assertTrue(keyboard.isSoftInputVisible)
    }

    @Test
    fun preferencesUtilsRemovesAPreferencesFile() {
        // `commit` writes synchronously, so the XML file exists before the delete is tested.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("k", "v").commit()
        val file = File(app.dataDir, "shared_prefs/settings.xml")
        assertTrue(file.exists())
        assertTrue(PreferencesUtils.deletePreferences(app, "settings"))
        assertFalse(file.exists())
    }

    @Test
    fun contextDatabaseFactoryOpensAWorkingDatabase() {
        val callback = object : SupportSQLiteOpenHelper.Callback(1) {
            override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE payment (amount INTEGER)")
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(app).name("payments.db").callback(callback).build()
        val db = ContextDatabaseFactory(app).create(configuration).writableDatabase
        db.execSQL("INSERT INTO payment (amount) VALUES (?)", arrayOf<Any>(1500))
        // `onCreate` made the table on the first open through `writableDatabase`, and `use` closes
        // the cursor.
        db.query("SELECT amount FROM payment").use { assertTrue(it.moveToFirst()); assertEquals(1500, it.getInt(0)) }
        // The factory places the named database file under `noBackupFilesDir`.
        assertTrue(File(app.noBackupFilesDir, "payments.db").exists())
        db.close()
        val unnamed = SupportSQLiteOpenHelper.Configuration.builder(app).callback(callback).build()
        // A configuration without a name is refused with IllegalArgumentException as soon as
        // `create` is called.
        assertThrows(IllegalArgumentException::class.java) { ContextDatabaseFactory(app).create(unnamed) }
    }
}
