/*
 * Shows the contract's wallets as a single-choice list. Each bound row paints its wallet and is
 * marked selected when it equals selectedWallet. A tap on any row stores that wallet and rebinds
 * every row, so exactly one row shows as selected.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrodor.R
import com.zalrodor.contract.Wallet

/** The contract's wallets: name, symbol, balance and colour; a tap selects a wallet. */
internal class ContractItemAdapter(val wallets: Array<Wallet>) : RecyclerView.Adapter<ContractItemAdapter.Holder>() {
    var selectedWallet: Wallet? = null

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = wallets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.za_item_wallet, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val wallet = wallets[position]
        holder.itemView.findViewById<TextView>(R.id.txt_wallet_name).text = wallet.name
        holder.itemView.findViewById<TextView>(R.id.txt_wallet_balance).text = "${wallet.balance} ${wallet.symbol}"
        wallet.getColor()?.let { holder.itemView.findViewById<View>(R.id.view_wallet_color).setBackgroundColor(it) }
        // The match uses Wallet's equals, so two equal Wallet values count as the same choice.
        holder.itemView.isSelected = wallet == selectedWallet
        holder.itemView.setOnClickListener {
            selectedWallet = wallet
            // Rebinding every row clears the mark from the previously selected one.
            notifyDataSetChanged()
        }
    }
}
