/*
 * Binds a group row by casting the item to GroupListItem; any other ListItem type throws
 * ClassCastException.
 */
package app.transit.viewholder

import android.view.View
import app.transit.items.GroupListItem
import app.transit.items.ListItem

class GroupItemViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    override fun bind(baseItem: ListItem) {
        val groupItem = baseItem as GroupListItem
    }

}
