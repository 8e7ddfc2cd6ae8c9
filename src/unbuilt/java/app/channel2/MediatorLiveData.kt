/*
 * LiveEvent whose value follows the current source and falls back to initialValue while no source
 * is set. Entries in sources are observed forever only while this LiveEvent has active observers.
 * setSource detaches the old source's entry, switches the source at once, then posts a task to the
 * main thread.
 */
package app.channel2

import pigeon.ValueMapper

import livedata.LiveEvent

import androidx.lifecycle.C_2

import app.common.CommonUtils
import app.dispatch.DispatchTask

import collections.SourceMap

class MediatorLiveData(private val initialValue: Any?) : LiveEvent<Any?>() {
    private var sources: SourceMap<LiveEvent<*>, C_2<*>> = SourceMap()
    private var source: LiveEvent<*>? = null
    private val helper: ValueMapper = ValueMapper(4)
    private val value: Any? = initialValue

    override fun getValue(): Any? {
        val current = source
        // run is inline, so these returns leave getValue directly and helper is never used.
        return helper.run {
            if (current != null) {
                return current.value
            } else {
                return initialValue
            }
        }
    }

    override fun onActive() {
        for ((_, value) in sources) {
            // Registered here and removed in onInactive, so entries observe only while this
            // LiveEvent is active.
            value!!.a.observeForever(value)
        }
    }

    override fun onInactive() {
        for ((_, value) in sources) {
            value!!.a.removeObserver(value)
        }
    }

    // Detaches the previous source, then hands the new one over on the main thread
    fun setSource(liveDataSource: LiveEvent<*>) {
        val previous = this.source
        if (previous != null) {
            // If the previous source has no entry, remove returns null and no observer is
            // detached.
            val entry = sources.remove(previous)
            if (entry != null) {
                entry.a.removeObserver(entry)
            }
        }
        // The source changes before the main-thread task runs, so getValue already reads the new
        // source.
        this.source = liveDataSource


        CommonUtils.runOnMainThread(DispatchTask(29, this, liveDataSource))

    }
}
