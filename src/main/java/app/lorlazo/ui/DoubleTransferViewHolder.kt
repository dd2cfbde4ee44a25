/*
 * Fills one row for a trip with two transfers, reading the trip at the holder's adapter position
 * from doubleTransferTrips. It writes three legs, each with a line badge, departure and arrival
 * time, and colors every badge from the line text it shows. Only the first leg is checked for an
 * empty line, and only then is the countdown to departure filled.
 */
package app.lorlazo.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.lines.LineCodeDetector
import app.lines.LineColorProvider
import app.transit.data.TimeProvider
import com.alrofen.transit.lorlazo.databinding.ListItemLorlazoDoubleTransferBinding
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2

/**
 * Renders double transfer trips
 */
class DoubleTransferViewHolder(itemView: View, private val timeProvider: TimeProvider) : RecyclerView.ViewHolder(itemView){
    /**
     * bindingAdapterPosition indexes doubleTransferTrips. The three legs are line, line2 and
     * line3, with matching times.
     */
    fun bind(lorlazoScheduledInfo: LorlazoScheduledInfoV2) = with(ListItemLorlazoDoubleTransferBinding.bind(itemView)) {
        // An empty first-leg line marks a trip with no first line; the badge is hidden instead of
        // showing a detected code for an empty string.
        if(lorlazoScheduledInfo.doubleTransferTrips[bindingAdapterPosition].line=="") {
            // INVISIBLE keeps the badge's space so the other columns stay aligned with non-empty
            // rows.
            tvLine1.visibility=View.INVISIBLE
            tvDepartingTime1.text=""
        }
        else {
            tvLine1.visibility=View.VISIBLE
            tvLine1.text = LineCodeDetector.detectLineCode(lorlazoScheduledInfo.doubleTransferTrips[bindingAdapterPosition].line)
            // The countdown is only written when the first leg has a line; in the empty case this
            // branch leaves tvSecondsUntilDeparture as it is.
            tvSecondsUntilDeparture.text = ScheduledTripAdapter.formatTimeUntilDeparture(lorlazoScheduledInfo.doubleTransferTrips[bindingAdapterPosition].departureTime, lorlazoScheduledInfo,timeProvider)
        }
        // Times for the first leg are written in both cases, after the branch.
        tvDepartingTime1.text = lorlazoScheduledInfo.doubleTransferTrips[bindingAdapterPosition].departureTime
        tvArrivalTime1.text = lorlazoScheduledInfo.doubleTransferTrips[bindingAdapterPosition].arrivalTime


        // Legs two and three have no empty check, so their badges are always filled from the
        // detected codes and colored from them.
        tvLine2.text = LineCodeDetector.detectLineCode(lorlazoScheduledInfo.doubleTransferTrips[bindingAdapterPosition].line2)
        tvDepartingTime2.text = lorlazoScheduledInfo.doubleTransferTrips[bindingAdapterPosition].departureTime2
        tvArrivalTime2.text = lorlazoScheduledInfo.doubleTransferTrips[bindingAdapterPosition].arrivalTime2

        tvLine3.text = LineCodeDetector.detectLineCode(lorlazoScheduledInfo.doubleTransferTrips[bindingAdapterPosition].line3)
        tvDepartingTime3.text = lorlazoScheduledInfo.doubleTransferTrips[bindingAdapterPosition].departureTime3
        tvArrivalTime3.text = lorlazoScheduledInfo.doubleTransferTrips[bindingAdapterPosition].arrivalTime3


        (tvLine1.background as GradientDrawable).setColor(Color.parseColor(LineColorProvider.getLineColor(tvLine1.text.toString())))
        (tvLine2.background as GradientDrawable).setColor(Color.parseColor(LineColorProvider.getLineColor(tvLine2.text.toString())))
        (tvLine3.background as GradientDrawable).setColor(Color.parseColor(LineColorProvider.getLineColor(tvLine3.text.toString())))
    }
}
