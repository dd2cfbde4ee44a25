/*
 * Adds a long-press listener to each row the parent adapter creates. The listener reads the row's
 * position at the moment of the press and passes it on only when the view model object implements
 * LineListCallbacks.
 */
package recycler

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import linelist.LineListCallbacks
import list.BaseViewHolder
import list.GenericListAdapter

/**
 * A [GenericListAdapter] whose rows also report long presses to the view model.
 */
class GenericAdapter<T : Any, VH : BaseViewHolder<T>>(
    layoutRes: Int,
    holderClass: Class<VH>,
    private val viewModel: Any,
    itemHelper: DiffUtil.ItemCallback<T>,
) : GenericListAdapter<T, VH>(layoutRes, holderClass, viewModel, itemHelper) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.itemView.setOnLongClickListener {
            // The position is read at press time, not at creation, because a recycled holder shows
            // other positions. NO_POSITION means the row is being removed or is not bound yet.
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                (viewModel as? LineListCallbacks)?.onItemLongPress(position)
            }
            // Returns true in every case, consuming the long press, so no click follows it even
            // when the view model isn't a LineListCallbacks.
            true
        }
        return holder
    }
}
