/*
 * Fills a scheduled departure row from an ImageListItem. The route's agency-and-type configuration
 * picks either a layered bitmap logo or a tinted text badge with the route's humanId. The head
 * text and the departure's clock time are then set. Unlike the real-time row, it shows one fixed
 * time with no countdown or distance.
 */
package app.transit.viewholder

import android.graphics.Color
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import app.report.hide
import app.report.show
import app.transit.items.ImageListItem
import app.transit.items.ListItem
import providers.ConfigurationsProvider
import providers.RepositoryStore
import com.torravel.univ.databinding.ProgressRowBinding as ViewHolderScheduledTimeItemBinding
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

class ScheduledTimeViewHolder(
    itemView: View,
    private val configurationsProvider: ConfigurationsProvider,
    private val layeredBitmapIconsProvider: RepositoryStore
) : BaseItemViewHolder(itemView) {

    /**
     * Short localized style, so the time looks like 14:05 or 2:05 PM depending on the device
     * locale.
     */
    private val timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)

    override fun bind(baseItem: ListItem) {
        val binding = ViewHolderScheduledTimeItemBinding.bind(itemView)
        val scheduledTime = (baseItem as ImageListItem).scheduledTime
        val configuration = configurationsProvider.configurationFor(scheduledTime.route.agencyAndType)

        if (configuration.hasCustomRouteIcons) {
            layeredBitmapIconsProvider.loadLayeredBitmap(
                routeId = scheduledTime.route,
                imageView = binding.routeLogo,
                scaleFactor = 0.83F
            )

            // Only one badge view stays visible, which matters because a recycled holder may have
            // shown the other for a previous route.
            binding.routeLogo.show()
            binding.routeHumanIdTv.hide()
        } else {
            // Set the route text and tint its background using DrawableCompat
            val colorString = configuration.defaultRouteIconColoringLogic(scheduledTime.route)
            binding.routeHumanIdTv.text = scheduledTime.route.humanId
            // The '#' is prepended here; parseColor throws IllegalArgumentException if the
            // configuration returns an invalid hex string.
            DrawableCompat.setTint(binding.routeHumanIdTv.background.mutate(), Color.parseColor("#$colorString"))

            binding.routeLogo.hide()
            binding.routeHumanIdTv.show()
        }
        binding.headTv.text = scheduledTime.head
        binding.timeTv.text = formatTime(scheduledTime.zonedDateTime)
    }

    /**
     * Only the local time fields are formatted, so the wall-clock time in the departure's own zone
     * is shown and the date is dropped.
     */
    private fun formatTime(zonedDateTime: ZonedDateTime): String {
        return timeFormatter.format(zonedDateTime.toLocalTime())
    }

    companion object
}
