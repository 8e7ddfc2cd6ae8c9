package app.bridge

import android.content.Intent
import android.view.View
import broadcast.IntentDispatcher
import payment.sdk.PaymentMethod as PaymentMethodItem
import app.item.ItemAdapter as PaymentMethodAdapter
import payment.screen.ProgressFragment as PaymentScreen
import app.item.ItemAdapter.Holder as ListItemHolder

/**
 * Runnable that performs one of several small deferred tasks.
 *
 * `kind` selects which behaviour the object should perform; the three operands
 * are stored generically and cast inside `run()`.
 */
class TaskRunner(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : Runnable {

    // The trailing int is ignored; the casts select the general constructor.
    constructor(adapter: PaymentMethodAdapter,
                item: Any?,
                holder: ListItemHolder,
                unused: Int)
    : this(adapter as Any, item, holder as Any, 15)

    /**
     * Every branch casts its operands unchecked. A kind paired with the wrong operand types fails
     * with ClassCastException here, not at construction.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            15 -> {
                val adapter = first as PaymentMethodAdapter
                val holder = third as ListItemHolder
                val listener = adapter.listener
                if (listener != null) {
                    val itemView: View = holder.itemView
                    val item = second as PaymentMethodItem?
                    val intent = Intent()
                    intent.setAction("ACTION_PAYMENT_INVOKE")
                    intent.putExtra("EXTRA_PAYMENT_METHOD", item)
                    IntentDispatcher.send(listener.value as PaymentScreen?, intent)
                }
            }
        }
    }
}
