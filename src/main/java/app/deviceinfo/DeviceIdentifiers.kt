/*
 * Reads two hardware identifiers on demand. Each getter first checks its runtime permission and
 * returns null when the permission is missing, when the lookup throws or when nothing is found.
 * The IMEI path goes through a lazily created telephony service from SystemServiceFactory, kind 1,
 * backed by a fresh NetworkInfoCollector. The MAC path scans the network interfaces directly and
 * formats the bytes with HexByteFormatter. Apart from that service, nothing is cached, so each
 * read queries the system again.
 */
package app.deviceinfo

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import app.common.CommonDeviceInfoHelper
import java.net.NetworkInterface
import java.util.Collections

class DeviceIdentifiers(
    val context: Context,
    val commonDeviceInfoHelper: CommonDeviceInfoHelper,
) {

    val imei: String?
        get() {
            // The permission check comes first, so the telephony service is not even created when
            // the permission is denied.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null
            }

            return try {
                val api = Build.VERSION.SDK_INT
                val tm = telephonyManager as TelephonyManager?

                if (api >= Build.VERSION_CODES.O) {
                    tm?.imei
                } else {
                    @Suppress("DEPRECATION")
                    tm?.deviceId
                }
            } catch (e: Throwable) {
                null
            }
        }

    val macAddress: String?
         get() {

             if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                 return null
             }

             val interfaceName = "wlan0"

             return try {
                 val network = NetworkInterface.getNetworkInterfaces()
                 val interfaceList = Collections.list(network)
                 // Picks the first interface whose name contains wlan0, so a name such as xwlan0
                 // would also match.
                 val availableNetworkInterface = interfaceList.find { networkInterface ->
                     networkInterface.name.contains(interfaceName)
                 }

                 if (availableNetworkInterface != null) {
                     // A null hardware address returns null from the whole getter.
                     val macBytes = availableNetworkInterface.hardwareAddress ?: return null
                     // Each byte becomes two hex digits and a colon, so bytes 0x0A, 0xFF give
                     // "0A:FF:", which dropLast trims to "0A:FF". An empty array gives "" and then
                     // null.
                     val mac = macBytes.joinToString(separator = "", transform = HexByteFormatter)

                     // Drop the trailing ':' left by the last byte
                     if (mac.isNotEmpty()) {
                         mac.dropLast(1)
                     } else {
                         null
                     }
                 } else {
                     null
                 }
             } catch (e: Throwable) {
                 null
             }
        }

    /**
     * A lazy delegate returns Any?, so callers cast the value to TelephonyManager? before use.
     */
    val telephonyManager by lazy(SystemServiceFactory(NetworkInfoCollector(context), 1))

    init {
        // Built but never stored or read
        lazy(SystemServiceFactory(NetworkInfoCollector(context), 3))
    }
}
