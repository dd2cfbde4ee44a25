/*
 * Feeds a horizontal strip of per-minute rain bars, separated by thin spacers, into a
 * RecyclerView. updateMinutes stores the available width, rebuilds the item list and, when there
 * is data, the intensity range, then refreshes everything. onCreateViewHolder sizes each cell from
 * that width, and onBindViewHolder gives each bar its minute, index and the shared min/max range.
 */
package app.weather.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.torravel.weather.domain.entities.MinuteData
import com.torravel.weather.domain.entities.NextMinutesData
import com.torravel.weathersubmodule.databinding.ListItemNextMinutesRainBinding
import com.torravel.weathersubmodule.databinding.ListItemNextMinutesRainSpacerBinding

class RainAdapter : RecyclerView.Adapter<RainAdapter.RainViewHolder>() {

    /**
     * type doubles as the RecyclerView view type: 0 picks the spacer layout, any other value the
     * bar layout.
     */
    sealed class RainItem(val type: Int) {
        data class RainData(val minuteData: MinuteData?, val ordinal: Int) : RainItem(1)
        object SpacerItem : RainItem(0)
    }

    private val items = mutableListOf<RainItem>()
    private var availableWidth: Int = 360 // Default width, will be updated
    private var maxIntensity: Double = 10.0 // Default, will be updated
    private var minIntensity: Double = 0.0 // Default, will be updated

    abstract class RainViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RainViewHolder {
        val viewHolder: RainViewHolder
        val binding: ViewBinding
        if (viewType == 0) {
            binding = ListItemNextMinutesRainSpacerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            val layoutParams = binding.root.layoutParams
            // Both cell kinds get this same width, set once when the holder is created from
            // availableWidth as it stands then; 121 equals the no-data list of 61 bars plus 60
            // spacers. With the default 360 px, 360 / 121 ≈ 2.98 truncates to 2 px.
            layoutParams.width = (availableWidth.toFloat() / 121).toInt() // 121 slots across the available width
            binding.root.layoutParams = layoutParams
            viewHolder = SpacerViewHolder(binding)
        } else {
            binding = ListItemNextMinutesRainBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            val layoutParams = binding.root.layoutParams
            layoutParams.width = (availableWidth.toFloat() / 121).toInt()
            binding.root.layoutParams = layoutParams
            viewHolder = RainBarViewHolder(binding)
        }
        return viewHolder
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RainViewHolder, position: Int) {
        when (holder) {
            is SpacerViewHolder -> {
                holder.bind()
            }

            is RainBarViewHolder -> {
                // The cast holds because only RainData items report type 1, the type that creates
                // a RainBarViewHolder.
                val itemData = items[position] as RainItem.RainData
                holder.bind(itemData.minuteData, itemData.ordinal, minIntensity, maxIntensity)
            }
        }
    }

    fun updateMinutes(nextMinutesData: NextMinutesData?, availableWidthPixels: Int) {
        availableWidth = availableWidthPixels
        items.clear()

        // Fewer than 60 minutes counts as no data; those bars carry null minuteData, so the
        // min/max left from an earlier call is not used for them. With data, missing intensities
        // count as 0 for the range, so [null, 2.5, 1.0] gives min 0 and max 2.5.
        if (nextMinutesData?.list == null || nextMinutesData.list!!.size < 60) {
            // No data mode: add 60 empty bars with spacers + a final empty bar
            for (i in 0..<60) {
                items.add(RainItem.RainData(null, i))
                items.add(RainItem.SpacerItem)
            }
            // Final empty bar
            items.add(RainItem.RainData(null, 60))
        } else {
            // Data mode: add spacers between bars
            val minuteDataList = nextMinutesData.list!!

            // Calculate max intensity for scaling
            maxIntensity = minuteDataList.map { it.precipIntensity ?: 0.0 }.maxOrNull() ?: 10.0

            // Calculate min intensity for scaling
            minIntensity = minuteDataList.map { it.precipIntensity ?: 0.0 }.minOrNull() ?: 0.0

            // Create items: [bar, spacer, bar, spacer, ..., bar] (original order)
            minuteDataList.forEachIndexed { index, minuteData ->
                items.add(RainItem.RainData(minuteData, index))
                // With N minutes this yields 2N items, 2N - 1 once the last spacer goes; each
                // bar's ordinal is its index in the source list.
                items.add(RainItem.SpacerItem) // Add spacer after each bar
            }
            // This branch always holds at least 60 minutes, so the list has a trailing spacer to
            // drop.
            items.removeLast() // Drop the trailing spacer so the list ends with a bar
        }

        // Redraws every position, since both the list and the range may have changed.
        notifyDataSetChanged()
    }
}
