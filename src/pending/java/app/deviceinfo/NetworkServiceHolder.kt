package app.deviceinfo

import app.core2.TaskInvoker
import android.content.Context

class NetworkServiceHolder(val context: Context) {
    val service by lazy(TaskInvoker(19, this))
}
