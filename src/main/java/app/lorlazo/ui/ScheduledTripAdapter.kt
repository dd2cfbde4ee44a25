/*
 * Shows the trips of one scheduled route in a RecyclerView, and gives helpers that place trips in
 * time. The route type in info decides all of these: which trip list is counted, the view type (0,
 * 1 or 2), the layout that is inflated and the view holder class. Each row binds the whole info
 * object. findNextDepartureIndex and formatTimeUntilDeparture both read "HH:mm" departure strings
 * against info.date. Both move times before 02:00 to the next day and compare the result with
 * timeProvider.getNow().
 */
package app.lorlazo.ui

import resources.LayoutIds

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2

import logging.Logger

import app.transit.data.TimeProvider

import app.lorlazo.dates.DateParser

import org.joda.time.DateTime
import org.joda.time.Hours
import org.joda.time.Minutes

class ScheduledTripAdapter(
    private val info: LorlazoScheduledInfoV2,
    private val timeProvider: TimeProvider,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only the list that matches routeType is counted, and the other two lists are ignored.
     */
    override fun getItemCount(): Int {
        return when (info.routeType) {
            LorlazoScheduledInfoV2.RouteTypeV2.Direct -> info.directTrips.size
            LorlazoScheduledInfoV2.RouteTypeV2.SingleTransfer -> info.singleTransferTrips.size
            LorlazoScheduledInfoV2.RouteTypeV2.DoubleTransfer -> info.doubleTransferTrips.size
        }
    }

    /**
     * Every position gets the same type, taken from the route type. onCreateViewHolder and
     * onBindViewHolder switch on these exact numbers, so all three mappings must change together.
     */
    override fun getItemViewType(position: Int) :Int {
        return when (info.routeType) {
            LorlazoScheduledInfoV2.RouteTypeV2.Direct -> 0
            LorlazoScheduledInfoV2.RouteTypeV2.SingleTransfer -> 1
            LorlazoScheduledInfoV2.RouteTypeV2.DoubleTransfer -> 2
        }
    }

    /**
     * Gives the list index of the first trip, in list order, whose departure falls after now. It
     * falls back to 0 when no trip qualifies or the list is empty. For example, with now at 08:10
     * and departures "08:00", "08:30", the result is 1.
     */
    fun findNextDepartureIndex(): Int {
        // Only the year, month and day of the parsed date are used below. The clock time comes
        // from each trip.
        val referenceDate = DateParser.parse(info.date, "yyyyMMdd")
        val now = timeProvider.getNow()

        // Collect the departure times for the current route type
        val departureTimes = mutableListOf<String>()
        // The final else branch takes every route type other than Direct and SingleTransfer, which
        // in the when blocks above is DoubleTransfer.
        if (info.routeType == LorlazoScheduledInfoV2.RouteTypeV2.Direct) {
            for (i in 0 until info.directTrips.size) departureTimes.add(info.directTrips[i].departureTime)
        } else if (info.routeType == LorlazoScheduledInfoV2.RouteTypeV2.SingleTransfer) {
            for (i in 0 until info.singleTransferTrips.size) departureTimes.add(info.singleTransferTrips[i].departureTime)
        } else {
            for (i in 0 until info.doubleTransferTrips.size) departureTimes.add(info.doubleTransferTrips[i].departureTime)
        }

        // Iterate to find the first departure that hasn't happened yet
        for (i in departureTimes.indices) {
            val rawTime = departureTimes[i]
            // An entry that is too short, is not numeric or has an invalid hour or minute is
            // logged and skipped, and the loop goes on with the next trip.
            try {
                // The string must be "HH:mm". Characters 0–1 are the hour and 3–4 are the minute,
                // and the separator is not checked. For example, "07:45" gives hour 7 and minute
                // 45.
                val minutesStr = rawTime.substring(3, 5)
                val hoursStr = rawTime.substring(0, 2)
                val minute = minutesStr.toInt()
                var hour = hoursStr.toInt()

                // Joda throws IllegalFieldValueException, a subclass of IllegalArgumentException,
                // for out-of-range fields such as hour 25. The catch below handles it.
                var tripTime = DateTime(
                    referenceDate.year,
                    referenceDate.monthOfYear,
                    referenceDate.dayOfMonth,
                    hour,
                    minute,
                )

                // Departures from 00:00 to 01:59 count as after-midnight service. For example,
                // "01:30" on date D becomes 01:30 on D+1, so it sorts after a 23:50 departure on
                // D.
                if (tripTime.hourOfDay < 2) {
                    tripTime = tripTime.plusDays(1)
                }

                if (tripTime.isAfter(now)) {
                    return i // Return the position of the first valid future trip
                }
            } catch (e: IndexOutOfBoundsException) {
                Logger.log("IndexOutOfBounds")
            } catch (e: NumberFormatException) {
                Logger.log("NumberFormatException")
            }catch (e: IllegalArgumentException) {
                Logger.log("IllegalArgumentException")
            }
        }

        // If all trips have passed, return the first index
        return 0
    }

    /**
     * Layouts are inflated with attachToRoot false, because RecyclerView attaches item views
     * itself. Each holder also gets timeProvider.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        return when(viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    LayoutIds.directTripItem,
                    parent,
                    false
                )
                DirectTripViewHolder(view, timeProvider)
            }
            1 -> {
                val layout = LayoutInflater.from(parent.context).inflate(
                    LayoutIds.singleTransferTripItem,
                    parent,
                    false
                )
                LorlazoTransferViewHolder(layout, timeProvider)
            }
            2 -> {
                val layout = LayoutInflater.from(parent.context).inflate(
                    LayoutIds.doubleTransferTripItem,
                    parent,
                    false
                )
                DoubleTransferViewHolder(layout, timeProvider)
            }

            else -> {
                throw IllegalArgumentException("Not a valid type")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The casts hold only while itemViewType uses the same numbers as onCreateViewHolder.
            // position is not used, because every holder binds the full info.
            when(holder.itemViewType) {
                0 -> {
                    val viewHolder = holder as DirectTripViewHolder
                    viewHolder.bind(info)
                }
                1 -> {
                    val viewHolder = holder as LorlazoTransferViewHolder
                    viewHolder.bind(info)
                }
                2 -> {
                    val viewHolder = holder as DoubleTransferViewHolder
                    viewHolder.bind(info)
                }
                else -> {
                    throw IllegalArgumentException("Not a valid type")
                }
            }
        }



    companion object TimeFormat {
        /**
         * Converts a duration given as "H:mm" to the total number of minutes
         * (eg: 0:53 to the duration in minutes: 53)
         */
        fun toMinutes(rawElapsedTime: String): String {
            // Handles only a single-digit hour. For "1:25", hours "1" and minutes "25" give 85.
            // For "10:05", minutes become ":0", which fails to parse, so the input is returned
            // unchanged. A too-short input is also returned unchanged.
            try {
                val minutes = rawElapsedTime.substring(2, 4)
                val hours = rawElapsedTime.substring(0, 1)
                return (60 * hours.toInt() + minutes.toInt()).toString()
            } catch (e: IndexOutOfBoundsException) {
                return rawElapsedTime
            } catch (e: NumberFormatException) {
                return rawElapsedTime
            }
        }

        /**
         * Returns "--" for a past or unparseable departure, "+Nh" when it is at least one hour
         * away, and "Nm" otherwise. With now at 10:00, a departure at "11:59" gives "+1h" and one
         * at "10:59" gives "59m".
         */
        fun formatTimeUntilDeparture(
            departureTime: String,
            lorlazoScheduledInfo: LorlazoScheduledInfoV2,
            timeProvider: TimeProvider

        ) : String {

            try {
                // Parse the "HH:mm" departure time
                val minutesStr = departureTime.substring(3, 5)
                val hoursStr = departureTime.substring(0, 2)
                val minute = minutesStr.toInt()
                var hour = hoursStr.toInt()

                val referenceDate = DateParser.parse(lorlazoScheduledInfo.date, "yyyyMMdd")

                // Create the DateTime object
                var tripTime = DateTime(
                    referenceDate.year,
                    referenceDate.monthOfYear,
                    referenceDate.dayOfMonth,
                    hour,
                    minute)

                if (tripTime.hourOfDay < 2) {
                    tripTime = tripTime.plusDays(1)
                }

                // Now time of reference
                val now = timeProvider.getNow()

                // Compute time difference
                if(now.isAfter((tripTime))) {
                    return "--"
                } else {
                    // hoursBetween counts whole hours and drops the rest, so 1h59m yields 1.
                    // minutesBetween counts whole minutes.
                    val hoursUntilDeparture = Hours.hoursBetween(now, tripTime).hours
                    val minutesUntilDeparture = Minutes.minutesBetween(now, tripTime).minutes
                    if (hoursUntilDeparture >= 1) {
                        return "+${hoursUntilDeparture}h"
                    } else {
                        return "${minutesUntilDeparture}m"
                    }
                }
            } catch (e: StringIndexOutOfBoundsException) {
                // Short strings, non-numeric parts and fields that DateTime rejects are logged.
                // All of them display as "--", the same as a past departure.
                Logger.log("StringIndexOutOfBoundsException")
                return "--"
            } catch (e: NumberFormatException) {
                Logger.log("NumberFormatException")
                return "--"
            }catch (e: IllegalArgumentException) {
                Logger.log("IllegalArgumentException")
                return "--"
            }

        }
    }
}
