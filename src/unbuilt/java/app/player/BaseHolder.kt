/*
 * Holds one untyped reference whose role depends on the constructor used. Each method casts that
 * reference back to the type it expects: a PlayerHost for building period handles, a fragment
 * operation for checking view state, a bounded ArrayDeque pool of queue items, a read-write lock,
 * a ComponentImpl worker, or codec capabilities. A method that casts to a type other than the one
 * stored fails with ClassCastException, so each instance works only through the methods that match
 * its constructor. moveItem instead casts this to ExoPlayerImpl and works on the player's media
 * item list.
 */
package app.player

import analytics.AnalyticsCollector
import android.content.Context
import android.media.MediaCodecInfo
import android.view.View
import chars.CharArrays
import codec.CodecQueryException
import component.AppComponent
import component.ComponentImpl
import component.LogHolder
import component.ReleasableComponent
import exo.ExoPlayerImpl
import exo.MoveMessage
import exo.TimelineWrapper
import fragment.FragmentStateHolder
import guards.Guards
import io.sentry.a_2
import lists.ListUtils
import period.PeriodBuilder
import period.PeriodHandle
import period.PeriodHandleImpl
import period.PeriodId
import period.PlayerHost
import queue.QueueItem
import render.RendererInfo
import text.Strings
import tracks.TrackStore
import validation.Assertions
import java.util.ArrayDeque
import java.util.Objects
import java.util.concurrent.locks.ReentrantReadWriteLock

abstract class BaseHolder : PeriodBuilder, AppComponent {
    @JvmField
    var holder: Any? = null

    constructor(value: Any?) {
        holder = value
    }

    override fun getLog(): LogHolder {
        throw NullPointerException()
    }

    override fun build(id: PeriodId): PeriodHandle {
        // Ignores the id; every handle built here gets the fixed value 2 and the host stored in
        // holder.
        return PeriodHandleImpl(2, holder as PlayerHost)
    }

    override fun getWorker(): ReleasableComponent {
        throw NullPointerException()
    }

    override fun getRendererInfo(): RendererInfo {
        throw NullPointerException()
    }

    override fun getContext(): Context {
        throw NullPointerException()
    }

    override fun getCollector(): AnalyticsCollector {
        throw NullPointerException()
    }

    // State codes: 0 no view, 2 visible, 3 gone, 4 invisible or fully transparent.
    fun matchesFinalState(): Boolean {
        // Works out the fragment view's current state code and compares it with the operation's
        // final state.
        val operation = holder as FragmentStateHolder
        val view = operation.fragment.view
        var state: Int
        if (view != null) {
            state = 4
            // A view that is still VISIBLE but fully transparent keeps state 4; otherwise the
            // visibility flag decides the code.
            if (view.alpha != 0.0f || view.visibility != View.VISIBLE) {
                val visibility = view.visibility
                if (visibility != View.VISIBLE) {
                    if (visibility != View.INVISIBLE) {
                        if (visibility != View.GONE) {
                            throw IllegalArgumentException(a_2.e(visibility, "Unknown visibility "))
                        }
                        state = 3
                    }
                } else {
                    state = 2
                }
            }
        } else {
            state = 0
        }
        val finalState = operation.finalState
        // Matches when the codes are equal or when neither is 2, so only visible versus not
        // visible counts; for example, state 3 against final 4 gives true, and state 2 against
        // final 3 gives false.
        return state == finalState || state != 2 && finalState != 2
    }

    /**
     * Moves the single item in the range currentIndex until currentIndex + 1 to newIndex in the
     * player's media item list.
     */
    fun moveItem(currentIndex: Int, newIndex: Int) {
        if (currentIndex != newIndex) {
            val toIndex = currentIndex + 1
            val player = this as ExoPlayerImpl
            player.verifyThread()
            Assertions.checkArgument(currentIndex >= 0 && currentIndex <= toIndex && newIndex >= 0)
            val items = player.mediaItems
            val size = items.size
            val end = Math.min(toIndex, size)
            // Clamps the target so the moved range still fits the list; for example, with size 5,
            // currentIndex 1 and newIndex 4, end = 2 and target = min(4, 5 - 1) = 4.
            val target = Math.min(newIndex, size - (end - currentIndex))
            // Does nothing when currentIndex is past the end of the list or when the item would
            // stay where it is.
            if (currentIndex < size && currentIndex != end && currentIndex != target) {
                // Taken before the list changes, so the old position can be resolved against the
                // reordered timeline.
                val snapshot = player.currentSnapshot()
                player.pendingOperations++
                ListUtils.moveRange(items, currentIndex, end, target)
                val playlist = player.playlist
                player.playlist = playlist
                // Builds a timeline from the reordered list, so the masked state shows the move
                // before the queued message is handled.
                val timeline = TimelineWrapper(items, player.playlist)
                val state = player.playbackState
                val newState = player.maskState(
                    state,
                    timeline,
                    player.resolvePosition(snapshot, timeline, player.windowIndexOf(state), player.positionOf(player.playbackState))
                )
                val shuffle = player.playlist
                val queue = player.messageQueue
                val message = MoveMessage(currentIndex, end, target, shuffle)
                // Sends the same move, with its range, target and playlist, through the message
                // queue handler under code 19.
                queue.handler.obtain(19, message).send()
                player.updateState(newState, 0, false, 5, -9223372036854775807L, -1, false)
            }
        }
    }

    // Keeps at most 20 items for reuse.
    fun release(item: QueueItem) {
        val pool = holder as ArrayDeque<QueueItem>
        if (pool.size < 20) {
            pool.offer(item)
        }
    }

    /**
     * The calling thread must hold the write lock; otherwise ReentrantReadWriteLock throws
     * IllegalMonitorStateException.
     */
    fun unlockWrite() {
        (holder as ReentrantReadWriteLock).writeLock().unlock()
    }

    fun checkWorker() {
        // Checks that the worker is ready and then that the call runs on the worker thread, in
        // that order.
        val worker = (holder as ComponentImpl).worker
        ComponentImpl.checkReady(worker)
        worker.checkOnWorkerThread()
    }

    constructor(component: ComponentImpl) {
        Guards.checkNotNull(component)
        holder = component
    }

    constructor(kind: Int) {
        // Kind 2 makes a pool sized for the 20-item cap in release, kind 7 makes a TrackStore, and
        // any other value makes a lock for unlockWrite.
        when (kind) {
            2 -> {
                // Reads the shared table before the pool is created.
                val chars = CharArrays.chars
                holder = ArrayDeque<QueueItem>(20)
            }
            7 -> holder = TrackStore()
            else -> holder = ReentrantReadWriteLock()
        }
    }

    @Throws(CodecQueryException::class)
    constructor(info: MediaCodecInfo, mimeType: String) {
        // Any RuntimeException from the query is rethrown as a CodecQueryException naming the mime
        // type, including the NullPointerException that requireNonNull raises when no capabilities
        // come back.
        try {
            val capabilities = info.getCapabilitiesForType(mimeType)
            Objects.requireNonNull(capabilities)
            holder = capabilities
        } catch (e: RuntimeException) {
            throw CodecQueryException(Strings.concat("Unable to get CodecCapabilities for mime: ", mimeType), e)
        }
    }

    constructor(operation: FragmentStateHolder) {
        holder = operation
    }

    abstract fun seekTo(index: Int, position: Long, flag: Boolean)

    constructor()
}
