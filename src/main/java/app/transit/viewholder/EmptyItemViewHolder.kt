/*
 * Binds an empty-state row by casting the item to EmptyListItem; any other ListItem type throws
 * ClassCastException.
 */
package app.transit.viewholder

import android.view.View
import app.transit.items.EmptyListItem
import app.transit.items.ListItem

class EmptyItemViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    override fun bind(baseItem: ListItem) {
        val emptyItem = baseItem as EmptyListItem
    }

}
