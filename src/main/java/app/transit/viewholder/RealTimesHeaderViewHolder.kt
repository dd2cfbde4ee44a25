/*
 * Binds the real-time section header: the item is only checked by a cast, and the info button
 * opens a dialog with the real-times info title and a close button.
 */
package app.transit.viewholder

import android.view.View
import app.common.CommonStrings
import app.dialog.DialogWrapper
import app.strings.InfoStrings
import app.transit.items.ListItem
import app.transit.items.RealTimesHeaderListItem
import com.torravel.univ.databinding.HeaderRowBinding as ViewHolderRealTimesHeaderItemBinding

class RealTimesHeaderViewHolder(itemView: View) : BaseItemViewHolder(itemView) {

    override fun bind(baseItem: ListItem) {
        val realTimesHeader = baseItem as RealTimesHeaderListItem
        val binding = ViewHolderRealTimesHeaderItemBinding.bind(itemView)
        // Setting the listener again on each bind replaces the one left from an earlier bind of
        // this holder.
        binding.infoButton.setOnClickListener { view ->
            showInfoDialog(this, view)
        }
    }

    private fun showInfoDialog(holder: RealTimesHeaderViewHolder, view: View) {
        DialogWrapper(holder.itemView.context).apply {
            setTitle(InfoStrings.REAL_TIMES)
            setPositiveButton(CommonStrings.CLOSE)
            show()
        }
    }
}
