/*
 * Stores two untyped references, target and owner, whose meaning is set by the constructor and
 * cast back by each method. They can be a referrer store and a lifecycle for reporting results, a
 * URL and an optional header map for an OkHttp request, a receiver and a context holder for
 * broadcast registration, or a context and a wrapper cache for menu items. Both referrer callbacks
 * record the outcome under the source type's name and then notify the lifecycle. Subclasses supply
 * the source type, intent filter, code, start and fetch.
 */
package app.referrer

import holders.ReferrerHolder
import logging.Logger
import app.dispatch2.TypeDispatcher
import ir.dorravo.a_2
import ir.dorravo.internal.b_2
import ir.dorravo.referrer.ReferrerData
import ir.dorravo.referrer.i_2
import host.ContextHolder
import maps.ItemMap
import items.ActionItem
import menu.MenuItemWrapper
import okhttp3.Request
import tuples.TypePair
import receivers.IntentReceiver
import errors.RequestException
import errors.ResponseException
import android.content.Context
import android.content.IntentFilter
import android.hardware.camera2.CameraDevice
import android.view.MenuItem
import camera.ConfigCallback

abstract class ReferrerSource {

    @JvmField
    var target: Any? = null
    @JvmField
    var owner: Any? = null

    constructor(referrerStore: i_2, coreLifecycle: b_2) {
        target = referrerStore
        owner = coreLifecycle
    }

    /**
     * Marks this source as handled in map a and stores the data in map b, both keyed by the source
     * type name, before notifying the lifecycle.
     */
    fun onReferrerData(data: ReferrerData) {
        Logger.instance.info(
            "Referrer",
            "Referrer data of ${sourceType.name} captured successfully",
            TypePair("referrer", data.e),
            TypePair("ibt", data.c),
        )
        val sourceType = sourceType
        val prefs = target as i_2
        prefs.a.put(sourceType.name, true)
        prefs.b.put(sourceType.name, data)
        (owner as b_2).a(this.sourceType)
    }

    fun onReferrerUnavailable() {
        Logger.instance.debug("Referrer", "Referrer API not available on the ${sourceType.name} device Store app.")
        val sourceType = sourceType
        // Stores a ReferrerData built from false and the source name, so the source still counts
        // as handled and has a stored result.
        val data = ReferrerData(false, this.sourceType.name)
        val prefs = target as i_2
        prefs.a.put(sourceType.name, true)
        prefs.b.put(sourceType.name, data)
        val coreLifecycle = owner as b_2
        coreLifecycle.a(this.sourceType)
    }

    fun buildRequest(): Request {
        // target holds the URL; each entry of the owner map becomes a header, and a null owner
        // adds no headers.
        val requestBuilder = Request.Builder().url(target as String)
        (owner as HashMap<String, String>?)?.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }
        return requestBuilder.build()
    }

    abstract val intentFilter: IntentFilter

    fun unregisterReceiver() {
        (target as IntentReceiver?)?.let {
            try {
                val coreContext = (owner as ContextHolder).context
                coreContext.unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                // Receiver was not registered.
            }

            target = null
        }
    }

    fun registerReceiver() {
        // Unregistering first keeps this receiver registered at most once.
        unregisterReceiver()

        // Skip registration when the filter has no actions.
        val intentFilter = intentFilter
        if (intentFilter.countActions() == 0)
            return

        if (target == null) {
            target = IntentReceiver(2, this)
        }

        (owner as ContextHolder).context.registerReceiver(
            target as IntentReceiver,
            intentFilter
        )
    }

    fun wrapMenuItem(item: MenuItem): MenuItem {
        if (item is ActionItem) {
            // Creates the cache on first use, and that first lookup yields null.
            var wrapper = if (owner == null) {
                owner = ItemMap<ActionItem, MenuItem>(0)
                null
            } else {
                (owner as ItemMap<ActionItem, MenuItem>).get(item)
            }
            // Each ActionItem is wrapped once with target as the context, and later calls reuse
            // that wrapper; any other MenuItem is returned unchanged.
            if (wrapper == null) {
                wrapper = MenuItemWrapper(target as Context, item)
                (owner as ItemMap<ActionItem, MenuItem>).put(item, wrapper!!)
            }
            return wrapper
        }
        return item
    }

    constructor(context: Context?) {
        target = context
    }

    constructor(device: CameraDevice, callback: ConfigCallback?) {
        target = device
        owner = callback
    }

    constructor(holder: ReferrerHolder?) {
        target = holder
        // owner gets a TypeDispatcher built from the same holder that is stored in target.
        owner = TypeDispatcher(holder)
    }

    constructor(holder: ContextHolder?) {
        owner = holder
    }

    constructor(url: String) {
        target = url
    }

    abstract val sourceType: a_2

    abstract fun code(): Int

    abstract fun start()

    @Throws(ResponseException::class, RequestException::class)
    abstract fun fetch(): String
}
