/*
 * Listens for finished payment tasks and writes the receipt from each task's result to the verbose
 * log under a fixed tag.
 */
package app.zalrodor

import android.util.Log
import receipt.TaskResult
import tasks.PaymentTask
import tasks.TaskListener

class ZalrodorTask(val kind: Int) : TaskListener {
    override fun onTaskFinished(task: Any?) {
        // Any argument that is not a PaymentTask makes this cast throw.
        val paymentTask = task as PaymentTask
        if (paymentTask is PaymentTask) {
            val taskResult = paymentTask.result as TaskResult?
            if (taskResult != null) {
                val receipt = taskResult.receipt()
                if (receipt != null) {
                    Log.v("ZP_RECEIPT", receipt)
                }
            }
        }
    }
}
