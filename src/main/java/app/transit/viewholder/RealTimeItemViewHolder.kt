/*
 * Fills a real-time arrival row from a TextListItem's realTimes. The route's configuration chooses
 * between a layered bitmap logo and a tinted text badge, then the head text is set. Up to three
 * upcoming arrivals are shown as countdown strings that formatArrival builds against one instant
 * from timeProvider. Each arrival is a pair of a ZonedDateTime and a string map; when the map has
 * a "d" key, buildDistanceSuffix turns it into a separate distance label.
 */
package app.transit.viewholder

import android.graphics.Color
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import app.report.hide
import app.report.show
import app.transit.data.TimeProvider
import app.transit.items.ListItem
import app.transit.items.TextListItem
import providers.ConfigurationsProvider
import providers.RepositoryStore
import com.torravel.univ.databinding.TextRowBinding as ViewHolderRealTimeItemBinding
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

class RealTimeItemViewHolder(
    itemView: View,
    private val configurationsProvider: ConfigurationsProvider,
    private val layeredBitmapIconsProvider: RepositoryStore,
    private val timeProvider: TimeProvider
) : BaseItemViewHolder(itemView) {

    /**
     * Short localized style, so the clock part follows the device locale; only the arrival's local
     * time fields are formatted.
     */
    private val timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)

    override fun bind(baseItem: ListItem) {
        val binding = ViewHolderRealTimeItemBinding.bind(itemView)
        val realTimes = (baseItem as TextListItem).realTimes
        val configuration = configurationsProvider.configurationFor(realTimes.route.agencyAndType)
        // Read once so that every arrival in the row is measured against the same instant.
        val now = timeProvider.currentInstant()

        if (configuration.hasCustomRouteIcons) {
            layeredBitmapIconsProvider.loadLayeredBitmap(
                routeId = realTimes.route,
                imageView = binding.routeLogo,
                scaleFactor = 1.66F
            )

            // Each branch shows one badge view and hides the other, since a recycled holder may
            // still show the view set for a previous route.
            binding.routeLogo.show()
            binding.routeHumanIdTv.hide()
        } else {
            binding.routeHumanIdTv.text = realTimes.route.humanId
            val colorString = configuration.defaultRouteIconColoringLogic(realTimes.route)
            // The configuration returns a hex color without the leading '#', and Color.parseColor
            // throws IllegalArgumentException on anything it cannot parse. mutate() keeps the tint
            // from spreading to other views that share the same background drawable state.
            DrawableCompat.setTint(binding.routeHumanIdTv.background.mutate(), Color.parseColor("#$colorString"))

            binding.routeLogo.hide()
            binding.routeHumanIdTv.show()
        }

        binding.headTv.text = realTimes.head

        // Reset before filling because holders are recycled: without it, a row that earlier showed
        // three arrivals would keep stale labels when rebound with fewer. With an empty list,
        // every arrival view stays hidden.
        binding.proxTv.hide()
        binding.nextTv.hide()
        binding.afterNextTv.hide()
        binding.proxDistTv.hide()
        binding.nextDistTv.hide()
        binding.afterNextDistTv.hide()

        // Only the first three entries are ever shown, so a longer list is cut to three; lists of
        // size 2 and 1 take the shorter branches.
        if (realTimes.realTimeDataList.size >= 3) {
            binding.proxTv.text = formatArrival(now, realTimes.realTimeDataList[0].first)
            binding.nextTv.text = formatArrival(now, realTimes.realTimeDataList[1].first)
            binding.afterNextTv.text = formatArrival(now, realTimes.realTimeDataList[2].first)
            binding.proxTv.show()
            binding.nextTv.show()
            binding.afterNextTv.show()

            if (realTimes.realTimeDataList[0].second.containsKey("d")) {
                // The time label's text is passed in so that an imminent '>>>' arrival gets an
                // empty suffix, although the distance view is still shown in that case. A null
                // value stored under "d" also yields an empty suffix.
                binding.proxDistTv.text =  buildDistanceSuffix(realTimes.realTimeDataList[0].second["d"], binding.proxTv.text.toString())
                binding.proxDistTv.show()
                binding.proxTv.text = binding.proxTv.text.removeSuffix(")")
            }
            if (realTimes.realTimeDataList[1].second.containsKey("d")) {
                binding.nextDistTv.text = buildDistanceSuffix(realTimes.realTimeDataList[1].second["d"], binding.nextTv.text.toString())
                binding.nextDistTv.show()
                binding.nextTv.text = binding.nextTv.text.removeSuffix(")")
            }
            if (realTimes.realTimeDataList[2].second.containsKey("d")) {
                binding.afterNextDistTv.text = buildDistanceSuffix(realTimes.realTimeDataList[2].second["d"], binding.afterNextTv.text.toString())
                binding.afterNextDistTv.show()
                binding.afterNextTv.text = binding.afterNextTv.text.removeSuffix(")")
            }

        } else if (realTimes.realTimeDataList.size == 2) {
            binding.proxTv.text = formatArrival(now, realTimes.realTimeDataList[0].first)
            binding.nextTv.text = formatArrival(now, realTimes.realTimeDataList[1].first)
            binding.proxTv.show()
            binding.nextTv.show()

            if (realTimes.realTimeDataList[0].second.containsKey("d")) {
                binding.proxDistTv.text = buildDistanceSuffix(realTimes.realTimeDataList[0].second["d"], binding.proxTv.text.toString())
                binding.proxDistTv.show()
                binding.proxTv.text = binding.proxTv.text.removeSuffix(")")
            }
            if (realTimes.realTimeDataList[1].second.containsKey("d")) {
                binding.nextDistTv.text = buildDistanceSuffix(realTimes.realTimeDataList[1].second["d"], binding.nextTv.text.toString())
                binding.nextDistTv.show()
                binding.nextTv.text = binding.nextTv.text.removeSuffix(")")
            }

        } else if (realTimes.realTimeDataList.size == 1) {
            binding.proxTv.text = formatArrival(now, realTimes.realTimeDataList[0].first)
            binding.proxTv.show()

            if (realTimes.realTimeDataList[0].second.containsKey("d")) {
                binding.proxDistTv.text = buildDistanceSuffix(realTimes.realTimeDataList[0].second["d"], binding.proxTv.text.toString())
                binding.proxDistTv.show()
                binding.proxTv.text = binding.proxTv.text.removeSuffix(")")
            }
        }
    }

    // Time left until arrival; arrivals more than ten minutes away also show the clock time
    private fun formatArrival(nowInstant: Instant, futureTime: ZonedDateTime): String {
        val timestamp = timeFormatter.format(futureTime.toLocalTime())
        // Whole-second difference; an arrival already in the past gives a negative value and ends
        // at '>>>'.
        val secondsUntilArrival = futureTime.toInstant().epochSecond - nowInstant.epochSecond
        // Thresholds are tested from largest down, so the first match wins. Example: 1500 s gives
        // 1500 / 60 = 25, so '25min | ' plus the clock time; 90 s gives '1min' with no clock time;
        // 7300 s gives '+2h'. Anything from 2701 s to 3600 s reads '+45min' whatever the exact
        // value.
        val builder = if (secondsUntilArrival > 10800) {
            "+3h | $timestamp"
        } else if (secondsUntilArrival > 7200) {
            "+2h | $timestamp"
        } else if (secondsUntilArrival > 3600) {
            "+1h | $timestamp"
        } else if (secondsUntilArrival > 2700) {
            "+45min | $timestamp"
        } else if (secondsUntilArrival > 600) {
            "${secondsUntilArrival / 60}min | $timestamp"
        } else if (secondsUntilArrival > 60) {
            "${secondsUntilArrival / 60}min"
        } else ">>>"
        return builder
    }

    // No distance is shown for an arrival that is imminent
    private fun buildDistanceSuffix(distance: String?, timeString: String): String {
        // Example: distance "350" with time "4min" returns " | 350m".
        return if (distance != null && timeString != ">>>")
             " | ${distance}m"
        else ""
    }

    companion object
}
