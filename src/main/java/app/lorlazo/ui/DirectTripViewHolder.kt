/*
 * Fills one direct-trip row from the shared scheduled info, picking the trip by this holder's
 * adapter position and filling line badge, times, total time, countdown and the civis indicator.
 */
package app.lorlazo.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.lines.LineCodeDetector
import app.lines.LineColorProvider
import app.transit.data.TimeProvider
import com.alrofen.transit.lorlazo.databinding.ListItemLorlazoDirectBinding
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2

/**
 * Renders Direct Trips
 */
class DirectTripViewHolder(itemView: View, private val timeProvider: TimeProvider) : RecyclerView.ViewHolder(itemView){
    /**
     * bindingAdapterPosition indexes directTrips, so the holder must be bound to an adapter.
     */
    fun bind(lorlazoScheduledInfo: LorlazoScheduledInfoV2) = with(ListItemLorlazoDirectBinding.bind(itemView)) {
        // The badge color set last is looked up from this detected code read back from tvLine, not
        // from the raw line value.
        tvLine.text = LineCodeDetector.detectLineCode(lorlazoScheduledInfo.directTrips[bindingAdapterPosition].line)
        tvDepartingTime.text  = lorlazoScheduledInfo.directTrips[bindingAdapterPosition].departureTime
        tvArrivalTime.text = lorlazoScheduledInfo.directTrips[bindingAdapterPosition].arrivalTime
        tvTotalTime.text = ScheduledTripAdapter.toMinutes(lorlazoScheduledInfo.directTrips[bindingAdapterPosition].elapsedTime)
        // The countdown gets the whole scheduled info as well as the departure time, plus the
        // injected timeProvider for the current time.
        tvSecondsUntilDeparture.text = ScheduledTripAdapter.formatTimeUntilDeparture(lorlazoScheduledInfo.directTrips[bindingAdapterPosition].departureTime, lorlazoScheduledInfo,timeProvider)
        // INVISIBLE rather than GONE keeps the indicator's space, so rows with and without the
        // flag keep the same layout.
        if (lorlazoScheduledInfo.directTrips[bindingAdapterPosition].civis)
            tvIndicator.visibility= View.VISIBLE
        else tvIndicator.visibility=View.INVISIBLE
        (tvLine.background as GradientDrawable).setColor(Color.parseColor(LineColorProvider.getLineColor(tvLine.text.toString())))
    }
}
