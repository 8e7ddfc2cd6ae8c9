package ir.dorravo.internal.messaging.message

import timing.Time
import java.util.UUID

/**
 * An analytics message that the library itself sends (such as `Identify`), of the given [type].
 * The fields are the ones its JSON adapters read and write.
 */
abstract class SystemEvent(var type: String) {
    var event: String = "system"
    var id: String = UUID.randomUUID().toString()
    var signature: String? = null
    var time: Time = Time(System.currentTimeMillis())
}
