/*
 * Binds a notice row by casting the item to NoticeListItem; any other ListItem type throws
 * ClassCastException.
 */
package app.transit.viewholder

import android.view.View
import app.transit.items.ListItem
import app.transit.items.NoticeListItem

class NoticeItemViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    override fun bind(baseItem: ListItem) {
        val noticeItem = baseItem as NoticeListItem
    }

}
