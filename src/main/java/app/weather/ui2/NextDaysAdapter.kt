package app.weather.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.torravel.weather.domain.entities.DayData
import com.torravel.weather.domain.entities.NextDaysData
import com.torravel.weathersubmodule.databinding.ListItemNextDaysBinding
import com.torravel.weathersubmodule.domain.entities.Units
import kotlin.math.roundToInt

/**
 * Adapter that manages the bar chart's 'days' list.
 */
class NextDaysAdapter : RecyclerView.Adapter<NextDaysViewHolder>() {

    companion object {
        /**
         * Each row is one eighth of the available width, so days beyond the eighth scroll.
         */
        const val VISIBLE_COLUMNS = 8
    }

    private val dayItems: MutableList<DayData> = mutableListOf()
    private var timezone: String = ""
    private var units: Units = Units.SI
    /**
     * Read only when a holder is inflated, so a new width from setData reaches only holders
     * created afterwards.
     */
    private var availableWidth: Int = 360
    private val maxTempBarHeights: MutableList<Int> = mutableListOf()
    private val minTempBarHeights: MutableList<Int> = mutableListOf()

    /**
     * Scales the provided list of doubles into a list of integers within the specified range.
     *
     * @param list The list of temperature values.
     * @param rangeMax The maximum value the range can assume.
     * @param rangeMin The minimum value the range can assume.
     * @return The provided list, scaled to the specified range.
     */
    private fun scaleToRange(list: List<Double>, rangeMax: Int, rangeMin: Int): List<Int> {
        // maxOrNull returns null on an empty list, so this guard keeps the !! below from throwing.
        if (list.isEmpty()) return emptyList()
        val max = list.maxOrNull()!!
        val min = list.minOrNull()!!

        val area = max - min
        if (area == 0.0) return list.map { rangeMax }
        // Argument order is rangeMax before rangeMin. Example with 80, 50 and [10, 20, 30]: min
        // 10, area 20, factor 30 / 20 = 1.5, so 20 maps to 50 + 10 × 1.5 = 65, giving [50, 65,
        // 80].
        fun scalerCurry(x: Double): Int = (rangeMin + (x - min) * ((rangeMax - rangeMin) / area)).roundToInt()

        return list.map(::scalerCurry)
    }

    /**
     * Returns the size of the internal list.
     *
     * @return The size of the internal list.
     */
    override fun getItemCount(): Int = dayItems.size

    /**
     * Binds the provided holder to a view with the day data.
     *
     * @param holder The holder that needs to be populated.
     * @param position The position of the holder in the list.
     */
    override fun onBindViewHolder(holder: NextDaysViewHolder, position: Int) = holder.bind(
        dayData = dayItems[position],
        maxTempSize = maxTempBarHeights[position],
        minTempSize = minTempBarHeights[position],
        timezone = timezone,
        userUnits = units
    )

    /**
     * Inflates a view for a holder.
     *
     * @param parent The holder's parent.
     * @param viewType The view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NextDaysViewHolder {
        return NextDaysViewHolder(
            ListItemNextDaysBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).also {
                it.root.updateLayoutParams { this.width = (availableWidth / VISIBLE_COLUMNS.toFloat()).toInt() } // Sets the width to fit exactly the expected columns
            }
        )
    }

    /**
     * Sets the data in the list, replacing the preexisting items.
     *
     * @param nextDaysData The data representing the next days' weather.
     * @param timezone The selected timezone ID represented as a string.
     * @param units The selected units.
     * @param availableWidthPixels The width available to the list, in pixels.
     */
    fun setData(
        nextDaysData: NextDaysData?,
        timezone: String,
        units: Units,
        availableWidthPixels: Int,
    ) {
        this.timezone = timezone
        this.units = units
        this.availableWidth = availableWidthPixels

        dayItems.clear()
        // Keeps at most the first 14 days; null data or a null list leaves the chart empty.
        nextDaysData?.list?.let { dayItems.addAll(it.take(14)) }

        maxTempBarHeights.clear()
        minTempBarHeights.clear()
        // A missing temperature counts as 0.0 and takes part in finding the scale's min and max.
        maxTempBarHeights.addAll(scaleToRange(dayItems.map { it.tempMax ?: 0.0 }, 80, 50))
        minTempBarHeights.addAll(scaleToRange(dayItems.map { it.tempMin ?: 0.0 }, 40, 10))

        notifyDataSetChanged()
    }
}
