package app.ui.list

import app.transit.items.ButtonListItem
import app.transit.items.ImageListItem
import app.transit.items.ListItem
import app.transit.items.TextListItem
import androidx.recyclerview.widget.DiffUtil

/**
 * DiffUtil for observing different between items efficiently.
 */
class ItemDiffCallback : DiffUtil.ItemCallback<ListItem>() {
    /**
     * With several rows of one type, any old row matches any new one, so edits show up as content
     * changes, not moves.
     */
    override fun areItemsTheSame(
        oldItem: ListItem,
        newItem: ListItem
    ): Boolean {
        // assumes if the type is the same then it is the same item
        return oldItem.rowType == newItem.rowType
    }

    override fun areContentsTheSame(
        oldItem: ListItem,
        newItem: ListItem
    ): Boolean {
        // No else branch, so a new RowType must be added here too.
        return when (oldItem.rowType) {
            RowType.HeaderRow -> true // header views never needs to be updated
            // The casts hold because DiffUtil only compares contents after areItemsTheSame
            // returned true, so both items share a rowType.
            RowType.TextRow -> oldItem as TextListItem == newItem as TextListItem
            RowType.CardRow -> true // scheduled headers never needs to be updated
            RowType.ProgressRow -> oldItem as ImageListItem == newItem as ImageListItem
            RowType.SpacerRow -> true // spacer views never needs to be updated
            RowType.ChipRow -> true // chip views never needs to be updated
            RowType.ButtonRow -> true // stub item views never needs to be updated
            RowType.DividerRow -> true // notice item views never needs to be updated
            RowType.ImageRow -> true // empty views never needs to be updated
            RowType.ErrorRow -> true // alert item views never needs to be updated
            RowType.FooterRow -> oldItem as ButtonListItem == newItem as ButtonListItem
        }
    }
}
