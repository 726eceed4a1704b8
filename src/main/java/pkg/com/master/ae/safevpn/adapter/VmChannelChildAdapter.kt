/*
 * Lists the regions of one country, each with a selection mark and a delay. A row is identified by
 * the group string "country-region title" and is marked when that string equals nowGroup. A tap
 * reports the group to clicked, makes it the new nowGroup and rebinds every row, so the old mark
 * clears. updateRegionDelay() writes a new delay into the shared Region object and redraws just
 * that row. A negative delay shows the loading animation instead of the time text.
 */
package pkg.com.master.ae.safevpn.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.model.Region

class VmChannelChildAdapter(
    var country: String,
    var nowGroup: String,
    var regionList: List<Region>,
    var ctx: Context,
    val clicked: (String) -> Unit
) : RecyclerView.Adapter<VmChannelChildAdapter.VH>() {
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setText(text: String) {
            itemView.findViewById<TextView>(R.id.tvRegion).text = text
        }

        fun setSelect(b: Boolean) {
            if (b) {
                itemView.findViewById<ImageView>(R.id.ivSelect).setImageResource(R.drawable.master_drw_select_1)
            }else{
                itemView.findViewById<ImageView>(R.id.ivSelect).setImageResource(R.drawable.master_drw_unselect_1)
            }
        }

        @SuppressLint("SetTextI18n")
        fun setTimeText(time: Long) {
            itemView.findViewById<TextView>(R.id.time).text = "$time ms"
        }

        fun setShowLoading(b: Boolean) {
            if (b) {
                itemView.findViewById<LottieAnimationView>(R.id.loading_view).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.time).visibility = View.GONE
            } else {
                itemView.findViewById<LottieAnimationView>(R.id.loading_view).visibility =
                    View.GONE
                itemView.findViewById<TextView>(R.id.time).visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(ctx).inflate(R.layout.item_channel_region, parent, false)
        return VH(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: VH, position: Int) {
        val region = regionList[position]
        holder.setText(region.title)
        // For example, country "A" and region "B" give the group "A-B". This same string is
        // compared with nowGroup and passed to clicked.
        val group = "$country-${region.title}"
        holder.setSelect(nowGroup == group)
        holder.setTimeText(region.delay)
        // Any negative delay, such as -1, shows loading and hides the text. A delay of 0 or more
        // shows the time, for example "120 ms".
        holder.setShowLoading(0L>region.delay)
        holder.itemView.setOnClickListener {
            // The callback runs before nowGroup changes. The full refresh afterwards is needed
            // because the previously marked row, possibly far away, must lose its mark.
            clicked(group)
            nowGroup = group
            notifyDataSetChanged()
        }
    }

    fun updateRegionDelay(regionPosition: Int, updatedDelay: Long) {
        // Positions outside 0 to size-1 are ignored. The Region object is changed in place, so the
        // caller's list sees the new delay.
        if (regionPosition >= 0 && regionPosition < regionList.size) {
            regionList[regionPosition].delay = updatedDelay
            notifyItemChanged(regionPosition)
        }
    }

    override fun getItemCount(): Int {
        return regionList.size
    }
}
