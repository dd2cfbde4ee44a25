/*
 * Binds a stub row by casting the item to StubListItem; any other ListItem type throws
 * ClassCastException.
 */
package app.transit.viewholder

import android.view.View
import app.transit.items.ListItem
import app.transit.items.StubListItem

class StubItemViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    override fun bind(baseItem: ListItem) {
        val stubItem = baseItem as StubListItem
    }
}
