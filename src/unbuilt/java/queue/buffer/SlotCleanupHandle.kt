package queue.buffer

import async.Releasable
import async.Resumable

class SlotCleanupHandle(
    @JvmField val buffer: SlotBuffer<*>,
    @JvmField val index: Long,
    @JvmField val element: Any?,
    @JvmField val continuation: Resumable
) : Releasable {
    override fun release() {
        synchronized(this.buffer) {
            // Only clear the slot if it has not been consumed yet and still holds this handle.
            if (index >= buffer.headIndex()) {
                val array = buffer.slots!!
                val mask = (array.size - 1).toLong()
                val elementIn = array[(index and mask).toInt()]
                if (elementIn === this) {
                    SlotHelpers.setSlot(array, index, SlotHelpers.EMPTY)
                    buffer.cleanupTail()
                }
            }
        }
    }
}
