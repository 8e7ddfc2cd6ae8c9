/*
 * Lists the sheet's payment methods. The caller replaces items as a whole. Each bound row fills
 * its title, description and icon from the matching PaymentMethod. A click on a row starts a
 * TaskRunner with the adapter, the method and the row's holder.
 */
package app.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bridge.TaskRunner
import app.channel2.ChannelBase.Companion.loadUrlInto
import com.zalrodor.R
import payment.sdk.PaymentMethod

/** The sheet's payment-method list: each row shows a method's icon, title and description. */
class ItemAdapter : RecyclerView.Adapter<ItemAdapter.Holder>() {
    /**
     * Assigning a new array does not notify the list, so the caller has to call
     * notifyDataSetChanged itself.
     */
    var items: Array<PaymentMethod> = emptyArray()
    var listener: ItemClickAction? = null

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.za_item_payment_method, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.txt_title).text = item.title
        holder.itemView.findViewById<TextView>(R.id.txt_description).text = item.description
        // The true flag scales the icon's image to fit inside the view.
        holder.itemView.findViewById<ImageView>(R.id.img_icon).loadUrlInto(item.icon, true)
        // The row's click sends the method to the list screen (TaskRunner kind 15).
        holder.itemView.setOnClickListener { TaskRunner(this, item, holder, 0).run() }
    }
}
