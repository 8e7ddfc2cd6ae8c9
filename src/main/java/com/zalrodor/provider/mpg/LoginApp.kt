package com.zalrodor.provider.mpg

import android.app.Activity
import android.content.Intent

/** The gateway's token is logged in on this device: go on to the card entry with the gateway's uri. */
fun loginApp(activity: Activity) {
    activity.startActivity(
        Intent().setClassName(activity, "com.zalrodor.provider.mpg.ShaparakMobilePaymentActivity")
            .setData(activity.intent.data)
    )
    activity.finish()
}
