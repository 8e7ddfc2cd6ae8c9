/*
 * Pairs a SharedPreferences instance with an optional, nullable set of key names.
 */
package app.storage

import android.content.SharedPreferences

class PreferencesHolder(@JvmField val prefs: SharedPreferences, @JvmField val keys: Set<String>?)
