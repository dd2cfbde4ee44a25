/*
 * Binds the scheduled-times section header: the item is only checked by a cast, and the info
 * button opens a dialog with the scheduled-times info title and a close button.
 */
package app.transit.viewholder

import android.view.View
import app.common.CommonStrings
import app.dialog.DialogWrapper
import app.strings.InfoStrings
import app.transit.items.ListItem
import app.transit.items.ScheduledTimesHeaderListItem
import com.torravel.univ.databinding.CardRowBinding as ViewHolderScheduledTimesHeaderItemBinding

class ScheduledTimesHeaderViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    override fun bind(baseItem: ListItem) {
        val scheduledTimesHeader = baseItem as ScheduledTimesHeaderListItem
        val binding = ViewHolderScheduledTimesHeaderItemBinding.bind(itemView)
        // Setting the listener on each bind replaces the one set the last time this recycled
        // holder was bound.
        binding.infoButton.setOnClickListener { view ->
            showInfoDialog(this, view)
        }
    }

    private fun showInfoDialog(holder: ScheduledTimesHeaderViewHolder, view: View) {
        DialogWrapper(holder.itemView.context).apply {
            setTitle(InfoStrings.SCHEDULED_TIMES)
            setPositiveButton(CommonStrings.CLOSE)
            show()
        }
    }
}
