package app.weather.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.torravel.weather.domain.entities.HourData
import com.torravel.weather.domain.entities.NextHoursData
import com.torravel.weathersubmodule.databinding.ListItemNextHoursBinding
import com.torravel.weathersubmodule.domain.entities.Units
import kotlin.math.roundToInt

/**
 * Adapter class for the next hours bars in the bar chart.
 */
class HoursAdapter : RecyclerView.Adapter<HourViewHolder>() {

    companion object {
        /**
         * Kept separate from NextDaysAdapter's constant; each row is one eighth of the available
         * width.
         */
        const val VISIBLE_COLUMNS = 8
    }

    private val hourItems: MutableList<HourData> = mutableListOf()
    private var timezone: String = ""
    private var units: Units = Units.SI
    private var availableWidth: Int = 360
    private val barHeights: MutableList<Int> = mutableListOf()

    /**
     * Computes each bar's height based on the min and max temperatures in the data.
     *
     * @param nextHours The [HourData] list.
     * @return The scaled bar heights.
     */
    private fun computeBarHeights(nextHours: List<HourData>): List<Int> {
        // Guards the !! below, since maxOrNull returns null on an empty list.
        if (nextHours.isEmpty()) return emptyList()
        // A missing temperature counts as 0.0, so it can become the min or max and shift every
        // bar.
        val temperatureValues = nextHours.map { it.temperature ?: 0.0 }
        val max = temperatureValues.maxOrNull()!!
        val min = temperatureValues.minOrNull()!!

        val area = max - min
        // Maps min to 18 and max to 80. Example for [5, 15, 25]: area 20, factor 62 / 20 = 3.1, so
        // 15 gives 18 + 10 × 3.1 = 49.
        val scaler: (Double) -> Int = { if (area == 0.0) 18 else (18 + (it - min) * (62 / area)).roundToInt() }

        return temperatureValues.map(scaler)
    }

    /**
     * Returns the size of the internal list.
     *
     * @return The size of the internal list.
     */
    override fun getItemCount(): Int = hourItems.size

    /**
     * Binds the provided holder to a view with the hour data.
     *
     * @param holder The holder that needs to be populated.
     * @param position The position of the holder in the list.
     */
    override fun onBindViewHolder(holder: HourViewHolder, position: Int) {
        holder.bind(
            hourData = hourItems[position],
            tempSize = barHeights[position],
            timezone = timezone,
            units = units
        )
    }

    /**
     * Inflates a view for a holder.
     *
     * @param parent The holder's parent.
     * @param viewType The view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourViewHolder {
        return HourViewHolder(
            ListItemNextHoursBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).also {
                // For 1080 px: 1080 / 8 = 135 px per row, with any fraction truncated. Applied
                // only when a holder is inflated.
                it.root.updateLayoutParams { this.width = (availableWidth.toFloat() / VISIBLE_COLUMNS).toInt() } // Sets the width to fit exactly the expected columns
            }
        )
    }

    /**
     * Sets the data in the list, replacing the preexisting items.
     *
     * @param nextHoursData The list of hours' weather data.
     * @param timezone The selected timezone ID represented as a string.
     * @param units The selected units.
     * @param availableWidthPixels The width available to the list, in pixels.
     */
    fun setData(
        nextHoursData: NextHoursData?,
        timezone: String,
        units: Units,
        availableWidthPixels: Int,
    ) {
        this.timezone = timezone
        this.units = units
        this.availableWidth = availableWidthPixels

        hourItems.clear()
        // Keeps at most the first 24 hours; null data or a null list leaves the chart empty.
        nextHoursData?.list?.let { hourItems.addAll(it.take(24)) }

        barHeights.clear()
        barHeights.addAll(computeBarHeights(hourItems))

        notifyDataSetChanged()
    }
}
