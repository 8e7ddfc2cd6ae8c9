/*
 * Looks up the location service on first access and caches it, so a null lookup stays null.
 */
package app.deviceinfo

import android.content.Context
import android.location.LocationManager

class NetworkServiceHolder(val context: Context) {
    val service by lazy { context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? }
}
