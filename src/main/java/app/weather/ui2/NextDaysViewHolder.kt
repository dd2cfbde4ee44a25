package app.weather.ui2

import android.graphics.PorterDuff
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.torravel.weather.domain.entities.DayData
import com.torravel.weathersubmodule.databinding.ListItemNextDaysBinding
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter
import app.report.dpToPx

/**
 * ViewHolder for days list items in the bar chart.
 */
class NextDaysViewHolder(private val binding: ListItemNextDaysBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Binds the holding view with the provided data.
     *
     * @param dayData The data representing a day's weather.
     * @param maxTempSize The proportional size of the max temp bar.
     * @param minTempSize The proportional size of the min temp bar.
     * @param timezone The selected timezone ID represented as a string.
     * @param userUnits The selected units.
     */
    fun bind(
        dayData: DayData,
        maxTempSize: Int,
        minTempSize: Int,
        timezone: String,
        userUnits: Units,
    ) {

        binding.maxTemperatureText.text = WeatherDataFormatter.tempFormatter(dayData.tempMax, userUnits)
        binding.minTemperatureText.text = WeatherDataFormatter.tempFormatter(dayData.tempMin, userUnits)
        binding.weatherSymbol.setImageResource(WeatherDataFormatter.icon(dayData.iconId))
        binding.rainProbabilityText.text = WeatherDataFormatter.precipitationProbability(dayData.precipProbability)
        // The day name is computed for unixTime in the selected timezone passed by the adapter.
        binding.dayText.text = WeatherDataFormatter.dayNameAndDay(binding.root.context, dayData.unixTime, timezone)

        // Sizes are dp values from the adapter (50–80 for the max bar, 10–40 for the min bar) and
        // are converted to pixels here.
        binding.maxBar.updateLayoutParams { this.height = itemView.context.dpToPx(maxTempSize.toFloat()) }
        // SRC_IN keeps the background's shape and alpha but replaces its color with one picked
        // from this day's max temperature; the min bar below uses the min temperature.
        binding.maxBar.background.setColorFilter(WeatherDataFormatter.tempColorInt(itemView.context, dayData.tempMax), PorterDuff.Mode.SRC_IN)
        binding.minBar.updateLayoutParams { this.height = itemView.context.dpToPx(minTempSize.toFloat()) }
        binding.minBar.background.setColorFilter(WeatherDataFormatter.tempColorInt(itemView.context, dayData.tempMin), PorterDuff.Mode.SRC_IN)
    }
}
