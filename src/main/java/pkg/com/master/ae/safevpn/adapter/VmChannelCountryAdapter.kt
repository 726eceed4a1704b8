/*
 * Builds a two-level list: each country row shows its title and selection state, and nests a
 * VmChannelChildAdapter listing that country's regions. One clicked callback receives both kinds
 * of tap: a country row sends the country title, and a region row sends its "country-region" group
 * string. Each bind builds a new inner adapter from the country's current fields, so any change to
 * a Country or Region shows once its row is rebound. updateRegionDelay() writes a delay into the
 * shared Region object and then refreshes the owning country row.
 */
package pkg.com.master.ae.safevpn.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.model.Country
import pkg.com.master.ae.safevpn.model.Region

class VmChannelCountryAdapter(
    var countryList: ArrayList<Country>,
    val ctx: Context,
    val clicked: (String) -> Unit
) : RecyclerView.Adapter<VmChannelCountryAdapter.VH>() {

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setSelect(b: Boolean) {
            if (b) {
                itemView.findViewById<ImageView>(R.id.ivCountrySelect)
                    .setImageResource(R.drawable.master_drw_advanced_select_1)
                itemView.findViewById<RelativeLayout>(R.id.item_bg)
                    .setBackgroundResource(R.drawable.master_drw_card_advanced_select_bg_1)
            } else {
                itemView.findViewById<ImageView>(R.id.ivCountrySelect)
                    .setImageResource(R.drawable.master_drw_advanced_unselect_1)
                itemView.findViewById<RelativeLayout>(R.id.item_bg)
                    .setBackgroundResource(R.drawable.master_drw_card_advanced_unselect_bg_1)
            }
        }

        fun setRv(
            country: String,
            now: String,
            regionList: List<Region>,
            context: Context,
            clicked: (String) -> Unit
        ) {
            // A new inner adapter and layout manager are created on every bind. The value of now
            // becomes the child's nowGroup, and a region is marked only when its group string
            // equals that value.
            val adapter = VmChannelChildAdapter(country, now, regionList, context) { clicked(it) }
            itemView.findViewById<RecyclerView>(R.id.rvChild).layoutManager =
                LinearLayoutManager(context)
            itemView.findViewById<RecyclerView>(R.id.rvChild).adapter = adapter
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(ctx).inflate(R.layout.item_channel_country, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
       val country = countryList[position]
        holder.itemView.findViewById<TextView>(R.id.tvCountry).apply {
            text = country.title
        }
        // A country is marked when its now field equals its own title.
        holder.setSelect(country.now==country.title)
        holder.setRv(country.title, country.now, country.region, ctx, clicked)
        // This fires for taps on the row outside the inner list, and it reports only the country
        // title.
        holder.itemView.setOnClickListener {
            clicked(country.title)
        }
    }

    fun updateRegionDelay(countryPosition: Int, regionPosition: Int, updatedDelay: Long) {
        if (countryPosition >= 0 && countryPosition < countryList.size &&
            regionPosition >= 0 && regionPosition < countryList[countryPosition].region.size) {
            countryList[countryPosition].region[regionPosition].delay = updatedDelay
            // The region index is passed as a payload. onBindViewHolder with payloads is not
            // overridden here, so RecyclerView falls back to a full bind, which rebuilds the inner
            // list with the new delay.
            notifyItemChanged(countryPosition, regionPosition)
        }
    }

    override fun getItemCount(): Int {
        return countryList.size
    }
}
