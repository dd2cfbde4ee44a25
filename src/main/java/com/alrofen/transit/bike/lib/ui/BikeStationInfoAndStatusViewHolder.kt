/*
 * Fills one favorite-station row. It shows the station's humanId on a colored background, then the
 * description, then the available bike and dock counts. The counts take their text colors from
 * BikeStationMapFragment.statusColor and show "--" when the status is null.
 */
package com.alrofen.transit.bike.lib.ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import androidx.core.content.ContextCompat
import com.alrofen.transit.bike.databinding.ViewHolderBikeStationFavoriteBinding
import com.alrofen.transit.bike.lib.R
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationInfoAndStatus
import app.span.ColorSpan
import list.BaseViewHolder

class BikeStationInfoAndStatusViewHolder(
    itemView: View,
) : BaseViewHolder<BikeStationInfoAndStatus>(
    itemView,
) {
    override fun fillWithData(item: BikeStationInfoAndStatus) {
        // The binding is created from itemView on each fillWithData call instead of being kept in
        // a field.
        val binding = ViewHolderBikeStationFavoriteBinding.bind(itemView)

        val sb = SpannableStringBuilder()
        sb.append(item.bikeStationInfo.humanId)
        // The span covers only the id. For humanId "42" it spans 0 to 2, and the space appended
        // next is left uncolored.
        sb.setSpan(
            ColorSpan(itemView.context, R.color.bike_station_id_text, R.color.bike_station_id_background),
            0,
            sb.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        sb.append(" ")

        binding.stationHumanId.text = sb
        binding.stationDescription.text = item.bikeStationInfo.description

        // The boolean picks the bikes color (true) or the docks color (false); a null status is
        // passed through unchanged.
        val bikesTextColor = ContextCompat.getColor(itemView.context, BikeStationMapFragment.statusColor(item.bikeStationStatus, true))
        val docksTextColor = ContextCompat.getColor(itemView.context, BikeStationMapFragment.statusColor(item.bikeStationStatus, false))
        binding.availableBikes.setTextColor(bikesTextColor)
        binding.availableDocks.setTextColor(docksTextColor)
        // The elvis gives either an Int or the "--" string, and toString handles both. For
        // example, 7 becomes "7" and a null status becomes "--".
        binding.availableBikes.text = (item.bikeStationStatus?.availableBikes ?: "--").toString()
        binding.availableDocks.text = (item.bikeStationStatus?.availableDocks ?: "--").toString()
    }
}
