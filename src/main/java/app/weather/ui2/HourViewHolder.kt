package app.weather.ui2

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.torravel.weather.domain.entities.HourData
import com.torravel.weathersubmodule.databinding.ListItemNextHoursBinding
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter
import app.report.dpToPx

/**
 * ViewHolder for hour bar chart items.
 */
class HourViewHolder(private val binding: ListItemNextHoursBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Binds the holding view with the provided data.
     *
     * @param hourData The data representing an hour's weather.
     * @param tempSize The proportional size of the temp bar.
     * @param timezone The selected timezones ID represented as a string.
     * @param units The selected units.
     */
    fun bind(
        hourData: HourData,
        tempSize: Int,
        timezone: String,
        units: Units,
    ) {
        binding.temperatureText.text = WeatherDataFormatter.tempFormatter(hourData.temperature, units)
        binding.weatherSymbol.setImageResource(WeatherDataFormatter.icon(hourData.iconId))
        // The hour label depends on the selected timezone passed in by the adapter.
        binding.timeText.text = WeatherDataFormatter.hourOfDay(hourData.unixTime, timezone)
        binding.rainProbabilityText.text = WeatherDataFormatter.precipitationProbability(hourData.precipProbability)

        // tempSize is in dp, within the adapter's 18–80 range.
        binding.tempBar.updateLayoutParams { this.height = itemView.context.dpToPx(tempSize.toFloat()) }
        // SRC_ATOP tints only the pixels the background already draws, so the bar keeps its shape;
        // the color follows this hour's temperature.
        binding.tempBar.background.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                WeatherDataFormatter.tempColorInt(itemView.context, hourData.temperature),
                BlendModeCompat.SRC_ATOP
            )
        )
    }
}
