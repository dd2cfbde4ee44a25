/*
 * Fills one list row from a UnivDirectionsStep. A transit step shows a line badge tinted with the
 * line's colours, a vehicle icon loaded with Glide, the headway rounded up to minutes, an HTML
 * route description and the duration in minutes. A walking step hides the badge and frequency
 * views and shows a local walking icon with the step's HTML instructions. A step with any other
 * travel mode changes no views, so a reused holder keeps whatever its previous binding showed.
 */
package directions.ui

import res.DrawableResIds
import res.StringResIds
import android.graphics.Color
import android.text.Html
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.report.hide
import app.report.show
import com.torravel.quavira.databinding.ListItemDirectionsStepBinding
import com.torravel.univ.domain.entities.directions.UnivDirectionsStep
import com.bumptech.glide.Glide

/**
 * ViewHolder que pinta un UnivDirectionsStep (tramo en transporte o a pie)
 */
class DirectionsStepViewHolder(private val binding: ListItemDirectionsStepBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Picks a branch by exact match on travelMode. When transitDetails is null, only the badge
     * view is made visible.
     */
    fun bindStep(step: UnivDirectionsStep) {
        // transit-detail
        if (step.travelMode == "TRANSIT") {
            binding.routeHumanIdTv.show()
            step.transitDetails?.let { transitDetails ->
                with(transitDetails) {
                    with(line) {
                        binding.routeHumanIdTv.text = name
                        // mutate() gives this view its own drawable, so the tint does not reach
                        // other views that share the same background; a null colour falls back to
                        // black.
                        DrawableCompat.setTint(
                            binding.routeHumanIdTv.background.mutate(),
                            Color.parseColor(color ?: "#000000")
                        )
                        binding.routeHumanIdTv.setTextColor(Color.parseColor(textColor ?: "#000000"))

                        // icono
                        val vehicleIcon = vehicle?.icon
                        val vehicleLocalIcon = vehicle?.localIcon
                        binding.ivIconMode.show()
                        // The remote icon takes precedence over localIcon. Both get "https:"
                        // prepended, so they are expected to begin with "//". With neither icon,
                        // the image view is hidden.
                        if (vehicleIcon != null) {
                            Glide.with(
                                binding.root.context
                            ).load("https:${vehicleIcon}").into(binding.ivIconMode)
                        } else if (vehicleLocalIcon != null) {
                            Glide.with(
                                binding.root.context
                            ).load("https:${vehicleLocalIcon}").into(binding.ivIconMode)
                        } else {
                            binding.ivIconMode.hide()
                        }

                        // frecuencia en minutos, redondeada hacia arriba
                        val headwayMinutes =
                            headway?.let { if (it.rem(60) == 0) it / 60 else it / 60 + 1 }
                        // Headway is in seconds and rounded up: 600 gives 10 and 610 gives 11. A
                        // null headway hides the frequency row.
                        if (headwayMinutes != null) {
                            binding.tvFreq.show()
                            binding.tvFreq.text = "Pasa cada ${headwayMinutes} min"
                        } else {
                            binding.tvFreq.hide()
                        }


                        // descripción del tramo
                        val routeDescription = binding.root.context.getString(
                            StringResIds.transitDetails,
                            line.name,
                            stopDeparture?.name,
                            headsign,
                            numStops.toString(),
                            stopArrival?.name
                        )
                        // The localized template gets the line name, the departure stop, the
                        // headsign, the stop count and the arrival stop, in that order, and its
                        // HTML is rendered in legacy mode.
                        binding.tvInstructions.text = HtmlCompat.fromHtml(
                            routeDescription,
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        )

                        // Rounded up to whole minutes, e.g. 125 s shows "3 min".
                        binding.tvExtraInfo.text =
                            Html.fromHtml(
                                (if (step.duration.seconds.rem(60) == 0L) step.duration.seconds / 60 else step.duration.seconds / 60 + 1).toString() + " min"
                            )
                    }
                }
            }
        }
        // walk detail
        else if (step.travelMode == "WALKING") {
            // Sets the visibility of every view explicitly, because this holder may last have
            // shown a transit step.
            binding.routeHumanIdTv.hide()
            binding.tvFreq.hide()
            binding.tvExtraInfo.show()
            binding.ivIconMode.show()

            binding.ivIconMode.setImageResource(DrawableResIds.walking)

            binding.tvInstructions.text = Html.fromHtml(
                step.htmlInstructions.toString()
            )
            // Uses the same round-up as the transit branch: 60 s gives "1 min" and 61 s gives "2
            // min".
            binding.tvExtraInfo.text = Html.fromHtml(
                (if (step.duration.seconds.rem(60) == 0L) step.duration.seconds / 60 else step.duration.seconds / 60 + 1).toString() + " min"
            )
        }
    }
}
