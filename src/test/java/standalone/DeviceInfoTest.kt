/*
 * Checks NetworkInfoCollector and DeviceIdentifiers against a TelephonyManager shadow set to LTE,
 * GSM, a ready SIM, an operator and an IMEI. The READ_PHONE_STATE permission decides whether the
 * radio type and the IMEI are read; the operator is reported either way.
 */
package standalone

import android.Manifest
import android.content.Context
import android.telephony.TelephonyManager
import app.common.CommonDeviceInfoHelper
import app.deviceinfo.ConfigStore
import app.deviceinfo.DeviceIdentifiers
import app.deviceinfo.HexByteFormatter
import app.deviceinfo.NetworkInfoCollector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J16 device info, against Robolectric's shadowed TelephonyManager. */
@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUpTelephony() {
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM)
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        // The first three digits of the operator string and the remaining digits appear in
        // ConfigStore as 432 and 35, with the remaining digits first.
        telephony.setNetworkOperator("43235")
        telephony.setImei("356938035643809")
    }

    @Test
    fun networkInfoReportsTheRadioAndOperator() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        assertEquals(ConfigStore("lte", "4g", 35, 432, null, null), NetworkInfoCollector(app).networkInfo)
    }

    @Test
    fun networkInfoLeavesTheRadioEmptyWithoutPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        assertEquals(ConfigStore("unknown", "unknown", 35, 432, null, null), NetworkInfoCollector(app).networkInfo)
    }

    @Test
    fun identifiersGiveTheImeiAndFormatAMac() {
        val identifiers = DeviceIdentifiers(app, CommonDeviceInfoHelper())
        // The same identifiers object returns null before the grant and the IMEI after it, so the
        // permission is checked on each read rather than at construction.
        assertNull(identifiers.imei)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        assertEquals("356938035643809", identifiers.imei)
        // macAddress joins wlan0's hardware address byte by byte with this formatter
        val mac = byteArrayOf(0x0a, -1, 0, 0x3c, 0x7f, -128).joinToString(separator = "", transform = HexByteFormatter)
        // Each byte, the last one included, becomes two upper-case hex digits and a colon. -1
        // reads as FF and -128 as 80, so the bytes are taken as unsigned.
        assertEquals("0A:FF:00:3C:7F:80:", mac)
    }
}
