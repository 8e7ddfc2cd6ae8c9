/*
 * Builds a ConfigStore snapshot of the current mobile network from three independent probes. The
 * first maps the radio type to a name and generation, the second splits the operator code into two
 * integers, and the third reads a GSM cell id and area code. Each probe is gated by its own
 * permission and falls back to "unknown" or nulls rather than throwing. The snapshot is recomputed
 * on every read of networkInfo, while the system services behind it are looked up once through
 * lazy SystemServiceFactory delegates and then cached per instance.
 */
package app.deviceinfo

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CellIdentityGsm
import android.telephony.CellInfoGsm
import android.telephony.CellLocation
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation

class NetworkInfoCollector(val context: Context) {
    /**
     * The kind numbers select the service in SystemServiceFactory: 1 is telephony, 0 is
     * connectivity and 2 falls through to wifi.
     */
    val telephonyManager by lazy(SystemServiceFactory(this, 1))
    val connectivityManager by lazy(SystemServiceFactory(this, 0))
    val wifiManager by lazy(SystemServiceFactory(this, 2))

    val networkInfo: ConfigStore
        get() {
            val readPermission =
                context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
            // Without READ_PHONE_STATE the network type is never queried and both values are
            // "unknown".
            val typeAndGeneration: Pair<String, String> = if (readPermission == PackageManager.PERMISSION_GRANTED) {
                val networkType: Int?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    networkType = (telephonyManager as TelephonyManager?)?.dataNetworkType
                } else {
                    @Suppress("DEPRECATION")
                    networkType = (telephonyManager as TelephonyManager?)?.networkType
                }
                // A null type, whether from a null service or from an unlisted constant, lands in
                // the else branch. For example, LTE maps to ("lte", "4g").
                when (networkType) {
                    TelephonyManager.NETWORK_TYPE_1xRTT -> Pair("1xrtt", "2g")
                    TelephonyManager.NETWORK_TYPE_CDMA -> Pair("cdma", "2g")
                    TelephonyManager.NETWORK_TYPE_EDGE -> Pair("edge", "2g")
                    TelephonyManager.NETWORK_TYPE_EHRPD -> Pair("ehrpd", "3g")
                    TelephonyManager.NETWORK_TYPE_EVDO_0 -> Pair("evdo_0", "3g")
                    TelephonyManager.NETWORK_TYPE_EVDO_A -> Pair("evdo_a", "3g")
                    TelephonyManager.NETWORK_TYPE_EVDO_B -> Pair("evdo_b", "3g")
                    TelephonyManager.NETWORK_TYPE_GPRS -> Pair("gprs", "2g")
                    TelephonyManager.NETWORK_TYPE_HSDPA -> Pair("hsdpa", "3g")
                    TelephonyManager.NETWORK_TYPE_HSPA -> Pair("hspa", "3g")
                    TelephonyManager.NETWORK_TYPE_HSPAP -> Pair("hspap", "3g")
                    TelephonyManager.NETWORK_TYPE_HSUPA -> Pair("hsupa", "3g")
                    TelephonyManager.NETWORK_TYPE_IDEN -> Pair("iden", "2g")
                    TelephonyManager.NETWORK_TYPE_LTE -> Pair("lte", "4g")
                    19 -> Pair("lte_ca", "4g")
                    TelephonyManager.NETWORK_TYPE_NR -> Pair("nr", "5g")
                    TelephonyManager.NETWORK_TYPE_IWLAN -> Pair("iwlan", "4g")
                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> Pair("scdma", "3g")
                    TelephonyManager.NETWORK_TYPE_GSM -> Pair("gsm", "2g")
                    TelephonyManager.NETWORK_TYPE_UMTS -> Pair("umts", "3g")
                    else -> {
                        Pair("unknown", "unknown")
                    }
                }
            } else {
                Pair("unknown", "unknown")
            }

            val name = typeAndGeneration.first
            val generation = typeAndGeneration.second

            val networkOperator: String? = try {
                // A null service makes both comparisons true, but the chained networkOperator call
                // still yields null. An empty operator string also becomes null through takeIf.
                if ((telephonyManager as TelephonyManager?)?.phoneType != TelephonyManager.PHONE_TYPE_NONE
                    && (telephonyManager as TelephonyManager?)?.simState != TelephonyManager.SIM_STATE_ABSENT
                ) {
                    (telephonyManager as TelephonyManager?)?.networkOperator?.takeIf { it.isNotEmpty() }
                } else {
                    null
                }
            } catch (e: Throwable) {
                null
            }

            // The operator string is the 3-digit MCC followed by the MNC
            val operatorPair: Pair<Int?, Int?> = run {
                // For "12345", the MCC is 123 and the MNC is 45. A string shorter than three
                // characters or non-digit text makes that part null without affecting the other
                // part.
                if (networkOperator != null) {
                    val mnc: Int? = try {
                        networkOperator.substring(3).toInt()
                    } catch (e: Throwable) {
                        null
                    }
                    val mcc: Int? = try {
                        networkOperator.substring(0, 3).toInt()
                    } catch (e: Throwable) {
                        null
                    }
                    // The MNC is placed first and the MCC second, and ConfigStore receives them in
                    // that order.
                    Pair(mnc, mcc)
                } else {
                    Pair(null, null)
                }
            }

            // Either the coarse or the fine location permission is enough to read cell data.
            val hasLocationPermission = (context.checkCallingOrSelfPermission(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                    ) == PackageManager.PERMISSION_GRANTED)
                    || (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)

            val cellPair: Pair<Int?, Int?> = try {
                if (hasLocationPermission) {
                    val allCellInfo = (telephonyManager as TelephonyManager?)?.allCellInfo
                    val cellIdentity: CellIdentityGsm? = if (allCellInfo != null) {
                        // Only the first GSM entry is used. CDMA, LTE and other cell types are
                        // skipped.
                        allCellInfo.filterIsInstance<CellInfoGsm>().firstOrNull()?.cellIdentity
                    } else {
                        null
                    }
                    var cid: Int? = cellIdentity?.cid
                    var lac: Int? = cellIdentity?.lac

                    // Both values are null only when no GSM cell identity was found, so the
                    // deprecated cellLocation is then tried.
                    if (cid == null && lac == null) {
                        @Suppress("DEPRECATION")
                        val cellLocation: CellLocation? = (telephonyManager as TelephonyManager?)?.cellLocation
                        // If cellLocation is null or not a GSM location, this cast throws, and the
                        // catch below returns a pair of nulls.
                        val location = cellLocation as GsmCellLocation
                        cid = location.cid
                        lac = location.lac
                    }
                    Pair(cid, lac)
                } else {
                    Pair(null, null)
                }
            } catch (e: Throwable) {
                Pair(null, null)
            }

            // The argument order is name, generation, MNC, MCC, cell id and area code.
            return ConfigStore(
                name,
                generation,
                operatorPair.first,
                operatorPair.second,
                cellPair.first,
                cellPair.second,
            )
        }

}
