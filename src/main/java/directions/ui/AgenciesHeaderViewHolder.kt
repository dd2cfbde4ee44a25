package directions.ui

import androidx.recyclerview.widget.RecyclerView
import com.torravel.quavira.databinding.ListItemDirectionsAgenciesHeaderBinding

/**
 * The header layout shows fixed content, so nothing from the data is bound.
 */
internal class AgenciesHeaderViewHolder(binding: ListItemDirectionsAgenciesHeaderBinding) :
    RecyclerView.ViewHolder(binding.root) {
    fun bind() {
        // No data to bind on this item.
    }
}
