/*
 * Keeps an ordered list of controllers. It offers lookups by class and joins their per-task
 * constraint streams into one stream. Callers can pass an empty list, their own controllers, or a
 * Trackers bundle. From the bundle it builds controllers over the battery, storage and network
 * trackers, and it adds a network-request controller only on newer Android releases. Lookups and
 * describe treat entries as Controller, while evaluate treats them as ConstraintController.
 */
package app.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import app.combine.CombinedStream
import app.flow.StateStream
import app.flow.Streams
import app.tracking.Trackers
import app.tracking.controllers.ConstraintController
import app.tracking.controllers.MeteredController
import app.tracking.controllers.NotRoamingController
import app.tracking.controllers.TrackerController
import app.tracking.model.TaskSpec
import app.tracking.network.NetworkRequestController
import app.tracking.network.NetworkRequests
import app.tracking.trackers.BatteryNotLowTracker
import app.tracking.trackers.ConstraintTracker

class ControllerSet {

    // Holds either Controller entries or ConstraintController entries, depending on the constructor used
    @JvmField
    val items: ArrayList<Any>

    constructor() {
        this.items = ArrayList()
    }

    constructor(controllers: List<Controller>) {
        this.items = ArrayList<Any>(controllers)
    }

    constructor(trackers: Trackers) {
        // The same network state tracker backs four of the controllers built below.
        val batteryCharging = TrackerController(trackers.batteryChargingTracker as ConstraintTracker, 0)
        val batteryNotLow = TrackerController(trackers.batteryNotLowTracker as BatteryNotLowTracker)
        val storageNotLow = TrackerController(trackers.storageNotLowTracker as ConstraintTracker, 4)
        val networkStateTracker = trackers.networkStateTracker as ConstraintTracker
        val networkConnected = TrackerController(networkStateTracker, 2)
        val networkUnmetered = TrackerController(networkStateTracker, 3)
        val notRoaming = NotRoamingController(networkStateTracker)
        val metered = MeteredController(networkStateTracker)
        // On API 28 and above, a NetworkRequestController over the system ConnectivityManager is
        // added. Below that the null placeholder is removed by filterNotNullTo, leaving seven
        // items.
        val networkRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val tag = NetworkRequests.tag
            val context = trackers.context as Context
            val connectivityManager = context.getSystemService(
                "connectivity"
            ) as ConnectivityManager
            NetworkRequestController(connectivityManager)
        } else {
            null
        }
        // The array order becomes the item order, which later drives describe output and the order
        // of evaluate's streams.
        this.items = arrayOf<ConstraintController?>(
            batteryCharging, batteryNotLow, storageNotLow, networkConnected, networkUnmetered, notRoaming, metered, networkRequest
        ).filterNotNullTo(ArrayList<Any>())
    }

    companion object {

        @JvmStatic
        fun describe(state: ControllerSet): String {
            val names: MutableList<String> = ArrayList()
            for (item in state.items) {
                val name = (item as Controller).javaClass.getSimpleName()
                names.add(name)
            }
            return names.joinToString(" | ")
        }
    }

    /**
     * Counts subclasses and implementors as matches, unlike findByClass, which needs the exact
     * class.
     */
    fun containsInstance(`type`: Class<*>): Boolean {
        for (item in this.items) {
            val itemClass = (item as Controller)::class.java
            if (type.isAssignableFrom(itemClass)) return true
        }
        return false
    }

    /**
     * Returns the first item whose runtime class equals type exactly. Subclasses do not match, and
     * null means none did.
     */
    fun findByClass(`type`: Class<*>): Controller? {
        for (item in this.items) {
            if ((item as Controller).javaClass == `type`) return item
        }
        return null
    }

    /**
     * Builds a new list of every item assignable to type, keeping the original order.
     */
    fun filterByClass(`type`: Class<*>): ArrayList<Controller> {
        return items.map { it as Controller }.filterTo(ArrayList()) { item ->
            val itemClass = item::class.java
            `type`.isAssignableFrom(itemClass)
        }
    }

    /**
     * Skips controllers with no constraint for the spec. Each remaining one tracks
     * spec.constraints, and the streams are combined in item order and then passed through
     * Streams.distinct.
     */
    fun evaluate(spec: TaskSpec): StateStream {
        val streams = this.items.filterTo(ArrayList()) {
            (it as ConstraintController).hasConstraint(spec)
        }.map {
            (it as ConstraintController).track(spec.constraints)
        }.toList().toTypedArray()
        return Streams.distinct(CombinedStream(3, streams))
    }
}
