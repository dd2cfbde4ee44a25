/*
 * Fills one day cell of the month grid with the minimum and maximum temperature in the user's
 * units, a weather icon, and the day-of-month label.
 */
package ui.month

import androidx.recyclerview.widget.RecyclerView
import com.torravel.weather.domain.entities.DayData
import com.torravel.weathersubmodule.databinding.ListItemMonthDayBinding
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter

class DayViewHolder(private val binding: ListItemMonthDayBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(dayData: DayData, userUnits: Units, timeZoneOffsetSeconds: Int) = binding.run {
        minDayTemp.text = WeatherDataFormatter.tempFormatter(dayData.tempMin, userUnits)
        maxDayTemp.text = WeatherDataFormatter.tempFormatter(dayData.tempMax, userUnits)
        dayWeatherIcon.setImageResource(WeatherDataFormatter.icon(dayData.iconId))

        // The day number uses the forecast's offset instead of the device zone, so it agrees with
        // the adapter's month and week grouping.
        monthDay.text = WeatherDataFormatter.dayOfMonth(root.context, dayData.unixTime, timeZoneOffsetSeconds)
    }
}
