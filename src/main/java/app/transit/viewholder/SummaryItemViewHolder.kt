/*
 * Binds a summary row by casting the item to SummaryListItem; any other ListItem type throws
 * ClassCastException.
 */
package app.transit.viewholder

import android.view.View
import app.transit.items.ListItem
import app.transit.items.SummaryListItem

class SummaryItemViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    override fun bind(baseItem: ListItem) {
        val summaryItem = baseItem as SummaryListItem
    }

}
