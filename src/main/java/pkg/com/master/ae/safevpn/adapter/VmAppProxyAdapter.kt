/*
 * Lists apps with a label, an icon and a switch, and toggles each app's package name in the
 * selected set when its row is tapped. The set is mutated in place, so whoever passed it in sees
 * every change. updateAdapter() swaps in another set and rebinds all rows. After each tap the row
 * is redrawn from the set, and the listener is told the row position.
 */
package pkg.com.master.ae.safevpn.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kyleduo.switchbutton.SwitchButton
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.model.AppInfo

class VmAppProxyAdapter(
    var infoList: List<AppInfo>,
    var ctx: Context,
    var selected: MutableSet<String>,
    val listener: AdapterListener
) : RecyclerView.Adapter<VmAppProxyAdapter.VH>() {

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setAppName(text: String) {
            itemView.findViewById<TextView>(R.id.tv_app_name).text = text
        }

        fun setIcon(drw: Drawable) {
            itemView.findViewById<ImageView>(R.id.iv_app_logo).setImageDrawable(drw)
        }

        fun setSelect(b: Boolean) {
            itemView.findViewById<SwitchButton>(R.id.switch_button).isChecked = b
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(ctx).inflate(R.layout.item_app_proxy_list, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val info = infoList[position]
        holder.setAppName(info.label)
        holder.setIcon(info.icon)
        // isSelected holds this row's on/off state for the click lambda so repeated taps flip it.
        // Each bind starts it again from the set.
        var isSelected = this.selected.contains(info.packageName)
        holder.setSelect(isSelected)
        holder.itemView.setOnClickListener {
            if (isSelected) {
                this.selected.remove(info.packageName)
                isSelected = false
            }else{
                this.selected.add(info.packageName)
                isSelected = true
            }
            // Read at click time rather than captured at bind time, so it reflects any moves since
            // binding. It can be RecyclerView.NO_POSITION (-1) while the row is being removed.
            val adapterPosition = holder.adapterPosition
            // The rebind reads the set again, so the switch matches the set after the change.
            notifyItemChanged(adapterPosition)
            listener.onItemClicked(adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        return infoList.size
    }

    interface AdapterListener {
        fun onItemClicked(position: Int)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateAdapter(selected: MutableSet<String>){
        // Only the reference changes, so later taps update this new set and leave the old one
        // untouched.
        this.selected = selected
        notifyDataSetChanged()
    }
}
