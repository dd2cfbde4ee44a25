package ui.month

import androidx.recyclerview.widget.RecyclerView
import com.torravel.weathersubmodule.databinding.ListItemMonthEmptyDayBinding

/**
 * Blank cell that pads the first week of a month before its first day.
 */
class EmptyDayViewHolder(private val binding: ListItemMonthEmptyDayBinding) :
    RecyclerView.ViewHolder(binding.root) {

    // No need for cell data, as it is empty
    fun bind() {
        // Nothing to bind
    }
}
