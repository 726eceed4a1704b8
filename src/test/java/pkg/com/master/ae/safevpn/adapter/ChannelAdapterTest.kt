/*
 * Binds the country adapter and its nested region adapter into detached RecyclerView rows under a
 * plain `Application`. It checks what each row shows and which key a click reports. `row` creates
 * a holder in a throwaway parent with a linear layout manager and binds it at one position, so no
 * layout pass is needed. Both kinds of click go through the single callback given to the country
 * adapter: a country row reports the country name, and a region row reports the country and region
 * joined by a hyphen.
 */
package pkg.com.master.ae.safevpn.adapter

import android.app.Application
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.model.Country
import pkg.com.master.ae.safevpn.model.Region

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChannelAdapterTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun <VH : RecyclerView.ViewHolder> row(adapter: RecyclerView.Adapter<VH>, position: Int): VH {
        val parent = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        return adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, position) }
    }

    @Test
    fun countryRowShowsItsRegionsWithDelaysAndPassesBothKindsOfKey() {
        val clicked = mutableListOf<String>()
        // Tokyo's last argument, 120, is a measured delay. Osaka's is -1, which leaves its row in
        // the loading state.
        val japan = Country(
            "Japan", false, "Japan-Tokyo",
            listOf(Region("Tokyo", false, "127.0.0.1", 1, 120), Region("Osaka", false, "127.0.0.1", 2, -1))
        )
        // The callback appends every reported key, so the list keeps the click order.
        val country = row(VmChannelCountryAdapter(arrayListOf(japan), context) { clicked += it }, 0)
        // The country row builds its own region adapter inside `rvChild`, holding both regions.
        val child = country.itemView.findViewById<RecyclerView>(R.id.rvChild).adapter as VmChannelChildAdapter
        assertEquals(2, child.itemCount)

        val tokyo = row(child, 0).itemView
        // A measured delay of 120 is shown as `120 ms`, and the loading animation is hidden.
        assertEquals("120 ms", tokyo.findViewById<TextView>(R.id.time).text.toString())
        assertEquals(View.VISIBLE, tokyo.findViewById<TextView>(R.id.time).visibility)
        assertEquals(View.GONE, tokyo.findViewById<LottieAnimationView>(R.id.loading_view).visibility)
        assertEquals(R.drawable.master_drw_select_1, shadowOf(tokyo.findViewById<ImageView>(R.id.ivSelect).drawable).createdFromResId)

        // 还没测出延迟的地区转圈
        val osaka = row(child, 1).itemView
        assertEquals(View.VISIBLE, osaka.findViewById<LottieAnimationView>(R.id.loading_view).visibility)
        assertEquals(View.GONE, osaka.findViewById<TextView>(R.id.time).visibility)

        osaka.performClick()
        country.itemView.performClick()
        // The region click reports `Japan-Osaka`. The country-row click reports plain `Japan`.
        assertEquals(listOf("Japan-Osaka", "Japan"), clicked)
    }
}
