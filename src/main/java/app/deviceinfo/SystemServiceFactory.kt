package app.deviceinfo

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager

/**
 * Maps a kind number to one system service lookup, used as a lazy initializer. Kind 0 returns
 * connectivity from the given context, 1 returns telephony from the application context, and any
 * other value returns wifi. The safe cast yields null when the service is absent.
 */
class SystemServiceFactory(
    val owner: NetworkInfoCollector,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> owner.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            1 -> owner.context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            else -> owner.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        }
    }
}
