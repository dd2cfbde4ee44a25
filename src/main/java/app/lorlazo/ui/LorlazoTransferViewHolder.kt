/*
 * Fills one list row for a trip with a single transfer: badges for the first and second lines,
 * their departure and arrival times, the time until departure and the elapsed time. The row's data
 * is taken from the shared info object by bindingAdapterPosition. Each line text goes through
 * LineCodeDetector before LineColorProvider picks the badge colour from the detected code.
 */
package app.lorlazo.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.lines.LineCodeDetector
import app.lines.LineColorProvider
import app.transit.data.TimeProvider
import app.lorlazo.ui.ScheduledTripAdapter.TimeFormat as LorlazoTimeFormatter

import com.alrofen.transit.lorlazo.databinding.ListItemLorlazoSingleTransferBinding
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2

class LorlazoTransferViewHolder(itemView: View, private val timeProvider: TimeProvider) : RecyclerView.ViewHolder(itemView) {

    /**
     * Must be called while the holder is bound to a valid position. Every field is read from
     * singleTransferTrips at bindingAdapterPosition, and a missing index throws.
     */
    fun bind(lorlazoScheduledInfo: LorlazoScheduledInfoV2) {
        val binding = ListItemLorlazoSingleTransferBinding.bind(itemView)

        if (lorlazoScheduledInfo.singleTransferTrips[bindingAdapterPosition].line == "") {
            // INVISIBLE hides the first badge but, unlike GONE, keeps its space in the layout.
            binding.textLine1.visibility = View.INVISIBLE
            binding.textTimeToDeparture.text = ""
        } else {
            binding.textLine1.visibility = View.VISIBLE
            binding.textLine1.text = LineCodeDetector.detectLineCode(lorlazoScheduledInfo.singleTransferTrips[bindingAdapterPosition].line)

            binding.textElapsedTime.text =
                LorlazoTimeFormatter.formatTimeUntilDeparture(
                    lorlazoScheduledInfo.singleTransferTrips[bindingAdapterPosition].departureTime,
                    lorlazoScheduledInfo,
                    timeProvider
                )
        }

        binding.textTimeToDeparture.text =
            LorlazoTimeFormatter.formatTimeUntilDeparture(
                lorlazoScheduledInfo.singleTransferTrips[bindingAdapterPosition].departureTime,
                lorlazoScheduledInfo,
                timeProvider
            )

        binding.textDepartureTime.text = lorlazoScheduledInfo.singleTransferTrips[bindingAdapterPosition].departureTime
        binding.textArrivalTime.text = lorlazoScheduledInfo.singleTransferTrips[bindingAdapterPosition].arrivalTime

        binding.textLine2.text =
            LineCodeDetector.detectLineCode(lorlazoScheduledInfo.singleTransferTrips[bindingAdapterPosition].line2)

        binding.textDepartureTime2.text = lorlazoScheduledInfo.singleTransferTrips[bindingAdapterPosition].departureTime2
        binding.textArrivalTime2.text = lorlazoScheduledInfo.singleTransferTrips[bindingAdapterPosition].arrivalTime2

        binding.textElapsedTime.text = LorlazoTimeFormatter.toMinutes(lorlazoScheduledInfo.singleTransferTrips[bindingAdapterPosition].elapsedTime)

        (binding.textLine1.background as GradientDrawable).setColor(Color.parseColor(LineColorProvider.getLineColor(binding.textLine1.text.toString())))

        // Both badges cast their background to GradientDrawable, so the layout must give them that
        // kind of background. The colour string from LineColorProvider must be one
        // Color.parseColor accepts, or it throws.
        val line2Background = binding.textLine2.background as GradientDrawable
        // A detected code of DD is shown as Dir. in black on a transparent badge; any other code
        // gets white text on its line colour. Both branches set the text and background colours
        // because a recycled view keeps the values from its previous row.
        if (binding.textLine2.text.toString() == "DD") {
            binding.textLine2.text = "Dir."
            binding.textLine2.setTextColor(Color.BLACK)
            line2Background.setColor(Color.TRANSPARENT)
        } else {
            binding.textLine2.setTextColor(Color.WHITE)
            line2Background.setColor(Color.parseColor(LineColorProvider.getLineColor(binding.textLine2.text.toString())))
        }
    }
}
