/*
 * Routes each change by kind. Kind 1 passes the value to a wrapped observer, but only while a
 * SingleLiveEvent still has a pending emission. Any other kind reads the value as a Result. It
 * then hides the progress indicator on the fragment's pay button and launches a ContractTask for
 * the stored URI on the main dispatcher.
 */
package app.monitor

import android.view.View
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.lifecycle.SingleLiveEvent
import app.payment3.ContractFragment
import app.payment3.ContractTask
import com.zalrodor.provider.R
import com.zalrodor.provider.core.view.ButtonProgress

class TaggedObserver(
    @JvmField val kind: Int,
    @JvmField val owner: Any,
    @JvmField val tag: Any
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            1 -> {
                val event = owner as SingleLiveEvent<*>
                @Suppress("UNCHECKED_CAST")
                val observer = tag as Observer<Any?>
                // The atomic swap lets only the first change after the flag is set through; later
                // changes find it false and are dropped.
                if (event.pending.compareAndSet(true, false)) {
                    observer.onChanged(value)
                }
            }
            else -> {
                val response = value as Result<*>
                val fragment = owner as ContractFragment
                val resultUri = tag as String
                val view = fragment.rootView
                (view?.findViewById<View>(R.id.contract_pay) as ButtonProgress)
                    .setProgressVisibility(false)
                val isFailure = response.isFailure
                val task = ContractTask(resultUri, fragment)
                // Every change creates a fresh main-thread scope that is not kept, so the launched
                // task is not tied to the fragment.
                CoroutineScope(Dispatchers.Main).launch(block = task)
            }
        }
    }
}
