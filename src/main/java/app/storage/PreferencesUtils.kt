/*
 * Deletes a named SharedPreferences file through Context and returns the platform's success flag.
 */
package app.storage

import android.content.Context

object PreferencesUtils {
    @JvmStatic
    fun deletePreferences(context: Context, name: String): Boolean =
        context.deleteSharedPreferences(name)
}
