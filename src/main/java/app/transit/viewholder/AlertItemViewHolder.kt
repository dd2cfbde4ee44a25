/*
 * Binds an alert row by casting the item to AlertListItem; any other ListItem type throws
 * ClassCastException.
 */
package app.transit.viewholder

import android.view.View
import app.transit.items.AlertListItem
import app.transit.items.ListItem

class AlertItemViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    override fun bind(baseItem: ListItem) {
        val alertItem = baseItem as AlertListItem
    }

}
