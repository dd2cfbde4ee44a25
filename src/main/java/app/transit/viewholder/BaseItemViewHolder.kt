/*
 * Common parent for the transit list's row holders, whose subclasses each implement bind to fill
 * their row from a ListItem.
 */
package app.transit.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.transit.items.ListItem

abstract class BaseItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(baseItem: ListItem)
}
