/*
 * Routes service binding callbacks by kind to one of four clients: a geolocator connector, a
 * database invalidation client, a hand-off queue or a location plugin connector. On connect, each
 * branch stores the bound service on its target and wires it into that target's handlers. On
 * disconnect, only kinds 0 and 1 clear what they stored. Kind and target must agree, since each
 * branch casts target to its own type.
 */
package app.location2

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import app.host.HostActivity
import app.locationplugin.PluginConnector
import app.locationplugin.ServiceBinder
import app.logging.Logger
import app.plugin.PluginBinding
import app.room.InvalidationClient
import app.room.InvalidationService
import app.room.InvalidationServiceProxy
import java.util.concurrent.ArrayBlockingQueue

/**
 * Service connection whose behaviour is selected by [kind]; [target] receives the bound service.
 */
class LocationServiceConnection(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : ServiceConnection {

    /**
     * The no-arg form selects the queue path with a fresh queue that holds at most one binder.
     */
    constructor() : this(2, ArrayBlockingQueue<IBinder>(1))

    @Suppress("UNCHECKED_CAST")
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        when (kind) {
            // On this path, binders of any other class are ignored.
            0 -> if (service is GeolocatorBinder) {
                val locationService = service.locationService
                val connector = target as GeolocatorConnector
                connector.locationService = locationService
                locationService.f = connector.serviceHandler
                // Counts the engines attached to this service, and the log below reports the new
                // total.
                locationService.c++
                Log.d("FlutterGeolocator", "Flutter engine connected. Connected engine count " + locationService.c)
                val binding = connector.binding
                // A null binding is skipped; otherwise it receives the same service instance as
                // the connector.
                if (binding != null) {
                    binding.locationService = locationService
                }
            }
            1 -> {
                // A non-null local interface means the service is in this process and is called
                // directly; otherwise calls go through a proxy that wraps the binder.
                val localInterface = service.queryLocalInterface(InvalidationService.DESCRIPTOR)
                val invalidationService: InvalidationService
                if (localInterface != null && localInterface is InvalidationService) {
                    invalidationService = localInterface
                } else {
                    val proxy = InvalidationServiceProxy()
                    invalidationService = proxy
                    proxy.remote = service
                }
                val client = target as InvalidationClient
                client.service = invalidationService
                try {
                    // The returned id is stored on the client. If the remote call fails, the
                    // failure is only logged and clientId keeps its previous value.
                    client.clientId = invalidationService.registerCallback(client.callback, client.name)
                } catch (e: RemoteException) {
                    Log.w("ROOM", "Cannot register multi-instance invalidation callback", e)
                }
            }
            // put blocks while the queue is full, so with capacity one a second connect waits
            // until the first binder is taken out.
            2 -> try {
                (target as ArrayBlockingQueue<IBinder>).put(service)
            } catch (e: InterruptedException) {
                Logger.INSTANCE.log("Utils", "Exception trying to parse GMS connection", e)
            }
            else -> {
                Log.d("LocationPlugin", "Service connected: $name")
                if (service is ServiceBinder) {
                    val connector = target as PluginConnector
                    val locationService = service.service
                    connector.locationService = locationService
                    // The service first receives the host activity. Then its e value and the
                    // service itself are registered as listeners on the activity binding.
                    locationService.c((connector.activityBinding as PluginBinding).activity as HostActivity)
                    (connector.activityBinding as PluginBinding).addResultListener(connector.locationService.e)
                    (connector.activityBinding as PluginBinding).addPermissionsListener(connector.locationService.e)
                    (connector.activityBinding as PluginBinding).addPermissionsListener(connector.locationService)
                    val methodHandler = connector.methodHandler
                    val boundService = connector.locationService
                    // The method handler and the stream handler share this one e value from the
                    // bound service.
                    val location = boundService.e
                    methodHandler.location = location
                    methodHandler.service = boundService
                    connector.streamHandler.location = location
                }
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        when (kind) {
            0 -> {
                // Only a stored service is cleared, so a disconnect without a prior connect
                // changes nothing here.
                val connector = target as GeolocatorConnector
                val locationService = connector.locationService
                if (locationService != null) {
                    locationService.e = null
                    connector.locationService = null
                }
            }
            // Dropping the service reference leaves clientId as it was.
            1 -> (target as InvalidationClient).service = null
            2 -> {
                // The queue-backed connection has nothing to release.
            }
            else -> Log.d("LocationPlugin", "Service disconnected:$name")
        }
    }
}
