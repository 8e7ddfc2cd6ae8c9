/*
 * Holds a context and a store that must be assigned before its first read.
 */
package app.deviceinfo

import android.content.Context
import app.common.DeviceInfoStore

class DeviceInfoHolder(val context: Context) {
    lateinit var deviceInfoStore: DeviceInfoStore
}
