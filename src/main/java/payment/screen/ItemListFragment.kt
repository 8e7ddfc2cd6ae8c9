/*
 * Lists the available payment methods of an ItemsModel, decoded from the fragment's JSON argument,
 * in a vertical RecyclerView and routes item clicks to ItemClickAction.
 */
package payment.screen

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.item.ItemAdapter
import app.item.ItemClickAction
import app.json.fromJson
import payment.sdk.ItemsModel

class ItemListFragment : ProgressFragment() {
    override fun getLayoutId(): Int {
        return R.layout.za_fragment_item_list
    }

    override fun bindViews(view: View) {
        val model = arguments
            ?.getString("EXTRA_SERIALIZED_OBJECT")
            ?.fromJson(ItemsModel::class.java)
        val recyclerView = this.view?.findViewById<RecyclerView>(R.id.recycler_view)
        // No adapter is created when the model carries no item list.
        val adapter = model?.getAvailablePaymentMethods()?.let { list ->
            ItemAdapter().apply {
                this.items = list.toTypedArray()
            }
        }
        // When the model or its list is missing, adapter is null. No listener is then set and the
        // RecyclerView is left with no adapter.
        adapter?.listener = ItemClickAction(17, this)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
    }
}
