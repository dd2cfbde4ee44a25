package ui.month

import androidx.recyclerview.widget.RecyclerView
import com.torravel.weathersubmodule.databinding.ListItemMonthLineBinding

/**
 * Full-width separator row, drawn under a month name and between week rows.
 */
class LineViewHolder(private val binding: ListItemMonthLineBinding) :
    RecyclerView.ViewHolder(binding.root) {

    // No need for cell data, as it is just the separator
    fun bind() {
        // Nothing to bind
    }
}
