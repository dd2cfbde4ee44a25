/*
 * Turns a month forecast into a flat list of cells for a seven-column grid. Each month opens with
 * a title and a separator line. Blank cells then push the first day under its weekday, a separator
 * starts each new week, and every day gets a cell. setForecast must run before any binding,
 * because it sets the units and offset that day cells read. The view type numbers tie CellType,
 * onCreateViewHolder and getSpanSize together.
 */
package ui.month

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.RecyclerView
import com.torravel.weather.domain.entities.DayData
import com.torravel.weather.domain.entities.MonthForecastWeatherData
import com.torravel.weathersubmodule.databinding.ListItemMonthDayBinding
import com.torravel.weathersubmodule.databinding.ListItemMonthEmptyDayBinding
import com.torravel.weathersubmodule.databinding.ListItemMonthLineBinding
import com.torravel.weathersubmodule.databinding.ListItemMonthNameBinding
import com.torravel.weathersubmodule.domain.entities.Units
import java.time.DayOfWeek
import java.time.Instant
import java.time.Month
import java.time.ZoneOffset
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Locale

class MonthGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<CellType>()
    /**
     * lateinit, so binding a day cell before setForecast throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userUnits: Units
    private var timeZoneOffsetSeconds: Int = 0

    /**
     * The month is taken at the forecast's own UTC offset, so a day near midnight is grouped by
     * its local date.
     */
    private fun monthOf(dayData: DayData, offSetSeconds: Int): Month =
        Instant.ofEpochSecond(dayData.unixTime).atOffset(ZoneOffset.ofTotalSeconds(offSetSeconds)).month

    /**
     * Uses the first locale in the default list. The answer decides both the number of leading
     * blanks and the weekday on which a week separator is drawn.
     */
    private fun isSundayFirst(): Boolean =
        WeekFields.of(LocaleListCompat.getDefault().get(0)!!).firstDayOfWeek == DayOfWeek.SUNDAY

    private fun dayOfWeekOf(dayData: DayData, offSetSeconds: Int): DayOfWeek =
        Instant.ofEpochSecond(dayData.unixTime).atOffset(ZoneOffset.ofTotalSeconds(offSetSeconds)).dayOfWeek

    /**
     * DayOfWeek.value runs from Monday 1 to Sunday 7. With Sunday first, value % 7 gives Sunday 0
     * and Saturday 6. With Monday first, value - 1 gives Monday 0 and Sunday 6. A month starting
     * on Wednesday (3) thus gets 3 blanks, or 2.
     */
    private fun firstDayOffset(firstDay: DayData, offSetSeconds: Int): Int =
        Instant.ofEpochSecond(firstDay.unixTime).atOffset(ZoneOffset.ofTotalSeconds(offSetSeconds))
            .dayOfWeek.value.run { if (isSundayFirst()) this % 7 else this - 1 } // In Sunday first, Monday = 1

    private fun monthNameOf(month: Month): String =
        month.getDisplayName(TextStyle.FULL, Locale.getDefault())

    /**
     * Rebuilds the whole cell list on each call, replacing any earlier forecast. An empty daysData
     * leaves the grid empty.
     */
    fun setForecast(monthForecastWeatherData: MonthForecastWeatherData, userUnits: Units) {
        items.clear()
        this.userUnits = userUnits
        timeZoneOffsetSeconds = monthForecastWeatherData.timeZoneOffsetSeconds

        monthForecastWeatherData.run {
            daysData.forEachIndexed { index, dayData ->
                if (index == 0) {
                    // The first entry always opens a section, whatever its date, so a forecast
                    // starting mid-month begins with that month's title.
                    items.add(CellType.MonthName(monthNameOf(monthOf(dayData, timeZoneOffsetSeconds))))

                    items.add(CellType.SeparatorCell)

                    val countEmpty = firstDayOffset(dayData, timeZoneOffsetSeconds)
                    repeat(countEmpty) {
                        items.add(CellType.EmptyCell)
                    }
                } else {
                    val currentMonth = monthOf(dayData, timeZoneOffsetSeconds)

                    // A new month is found only by comparing with the previous entry, so grouping
                    // follows the list's order. For example, Jan 31 followed by Feb 1 opens a
                    // February section.
                    if (monthOf(daysData[index - 1], timeZoneOffsetSeconds) != currentMonth) {
                        items.add(CellType.MonthName(monthNameOf(currentMonth)))

                        items.add(CellType.SeparatorCell)

                        val countEmpty = firstDayOffset(dayData, timeZoneOffsetSeconds)
                        repeat(countEmpty) {
                            items.add(CellType.EmptyCell)
                        }
                    } else {
                        // Week separators are added only within a month, because a new month
                        // already emits its own separator after the title.
                        val dayOfWeek = dayOfWeekOf(daysData[index - 1], timeZoneOffsetSeconds)
                        if (isSundayFirst()) {
                            // Draw a separator if the previous day was Saturday since this is Sunday
                            if (dayOfWeek == DayOfWeek.SATURDAY) {
                                items.add(CellType.SeparatorCell)
                            }
                        } else {
                            // Draw a separator if the previous day was Sunday since this is Monday
                            if (dayOfWeek == DayOfWeek.SUNDAY) {
                                items.add(CellType.SeparatorCell)
                            }
                        }
                    }
                }

                // Reached on every path, so each day ends up after its title, blanks or separator.
                items.add(CellType.Day(dayData))
            }
        }

        // The list is rebuilt wholesale, so the whole adapter is invalidated rather than
        // individual ranges.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    /**
     * Titles and separators span all 7 columns to fill a row, while blanks and days take 1 column
     * each.
     */
    fun getSpanSize(position: Int): Int = when (getItemViewType(position)) {
        0 -> 1 // Empty
        1 -> 7 // MonthName
        2 -> 1 // Day
        3 -> 7 // Line
        else -> throw IllegalArgumentException("Not a valid ViewHolder type")
    }

    /**
     * The casts hold because the holder type was chosen from the same item's viewType in
     * onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when (holder) {
        is EmptyDayViewHolder -> holder.bind()
        is MonthNameViewHolder -> holder.bind((items[position] as CellType.MonthName).monthName)
        is DayViewHolder -> holder.bind((items[position] as CellType.Day).dayData, userUnits, timeZoneOffsetSeconds)
        is LineViewHolder -> holder.bind()
        else -> throw IllegalArgumentException("Not a valid ViewHolder type")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> EmptyDayViewHolder(ListItemMonthEmptyDayBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        1 -> MonthNameViewHolder(ListItemMonthNameBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        2 -> DayViewHolder(ListItemMonthDayBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        3 -> LineViewHolder(ListItemMonthLineBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        else -> throw IllegalArgumentException("Not a valid viewType: $viewType")
    }

    /**
     * Each subclass fixes the view type number that getItemViewType, getSpanSize and
     * onCreateViewHolder all switch on.
     */
    sealed class CellType(val viewType: Int) {
        object EmptyCell : CellType(0)

        data class MonthName(val monthName: String) : CellType(1)

        data class Day(val dayData: DayData) : CellType(2)

        object SeparatorCell : CellType(3)
    }

    companion object
}
