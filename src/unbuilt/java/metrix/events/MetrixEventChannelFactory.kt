/*
 * Builds a Flutter EventChannel on the plugin's binary messenger when invoked, with the channel
 * name picked by the index fixed at construction; each call makes a new channel.
 */
package metrix.events

import io.flutter.plugin.common.EventChannel

// Lazily creates the event channel selected by channelIndex.
class MetrixEventChannelFactory(val plugin: MetrixPlugin, val channelIndex: Int) : () -> Any {
    override operator fun invoke(): Any {
        return when (channelIndex) {
            0 -> {
                EventChannel(plugin.binaryMessengerInstance, "MetrixSessionIdEvent")
            }
            1 -> {
                EventChannel(plugin.binaryMessengerInstance, "MetrixSessionNumEvent")
            }
            2 -> {
                EventChannel(plugin.binaryMessengerInstance, "MetrixUserIdEvent")
            }
            else -> {
                // Any index other than 0, 1 or 2, negatives included, falls through to this
                // attribution channel.
                EventChannel(plugin.binaryMessengerInstance, "MetrixAttributionEvent")
            }
        }
    }
}
