/*
 * Shows a ButtonListItem's image bytes in a row, decoded by Glide into a bitmap. When either the
 * whole row or its open button is tapped, the same bytes go to the callback given at construction.
 */
package app.transit.viewholder

import android.view.View
import app.transit.items.ButtonListItem
import app.transit.items.ListItem
import com.torravel.univ.databinding.FooterRowBinding as ViewHolderRealTimesImageItemBinding
import com.bumptech.glide.Glide

class RealTimesImageViewHolder(itemView: View, private val onRealTimesImagePressed: (ByteArray) -> Unit) :
    BaseItemViewHolder(itemView) {

    override fun bind(baseItem: ListItem) {
        val binding = ViewHolderRealTimesImageItemBinding.bind(itemView)
        val imageBytes = (baseItem as ButtonListItem).imageBytes
        // Glide loads asynchronously, and starting a new load into the same ImageView cancels the
        // request from the holder's previous bind.
        Glide
            .with(itemView)
            .asBitmap()
            .load(imageBytes)
            .into(binding.realTimesImage)

        // Both listeners capture this bind's bytes, so a recycled row always reports the image it
        // currently shows.
        binding.root.setOnClickListener { view -> onRootClick(this, imageBytes, view) }
        binding.openImageButton.setOnClickListener { view -> onButtonClick(this, imageBytes, view) }
    }

    private fun onRootClick(holder: RealTimesImageViewHolder, imageBytes: ByteArray, view: View) {
        holder.onRealTimesImagePressed.invoke(imageBytes)
    }

    private fun onButtonClick(holder: RealTimesImageViewHolder, imageBytes: ByteArray, view: View) {
        holder.onRealTimesImagePressed.invoke(imageBytes)
    }
}
