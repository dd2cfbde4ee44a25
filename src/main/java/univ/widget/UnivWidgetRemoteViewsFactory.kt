/*
 * Supplies the rows of a home-screen widget's list of upcoming arrivals at one stop. When the host
 * signals a data change, onDataSetChanged fetches real-time arrivals for the widget's stop and
 * turns each arrival offset into an absolute time. It sorts the results, stores them in rows, then
 * asks WidgetStateRenderer to show either the list or an error. The host then reads getCount and
 * getViewAt, which draw from rows, so rows must be filled before onDataSetChanged returns.
 */
package univ.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.transit.data.TimeProvider
import com.torravel.univ.domain.entities.UnivRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import logging.Logger
import providers.ConfigurationsProvider
import providers.StaticDataProvider
import providers.StopRoutesRealTimesProvider
import providers.UserWidgetsProvider
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlin.coroutines.CoroutineContext
import result.Err
import result.Ok
import univ.R

class UnivWidgetRemoteViewsFactory(
    private val context: Context,
    private val intent: Intent,
    private val timeProvider: TimeProvider,
    private val userWidgetsProvider: UserWidgetsProvider,
    private val stopRoutesRealTimesTimesProvider: StopRoutesRealTimesProvider,
    private val staticDataProvider: StaticDataProvider,
    private val configurationsProvider: ConfigurationsProvider,
) : RemoteViewsService.RemoteViewsFactory, CoroutineScope {
    /**
     * Coroutines launched in this scope run on the default dispatcher under job, so cancelling job
     * in onDestroy ends them.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * Read once from the launching intent. It falls back to AppWidgetManager.INVALID_APPWIDGET_ID
     * when the extra is missing.
     */
    private val appWidgetId by lazy {
        intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )
    }

    /**
     * Used only to resolve configuration, so it is first read on the first getViewAt and assumes a
     * widget entry exists for appWidgetId at that point; onDataSetChanged does its own lookup
     * instead.
     */
    private val userWidget by lazy {
        userWidgetsProvider.getUserWidget(appWidgetId)!!
    }

    /**
     * Resolved once per factory instance from the widget's agency and type, then reused for every
     * row's color.
     */
    private val configuration by lazy {
        configurationsProvider.getConfiguration(userWidget.agencyAndType)
    }

    /**
     * Written by onDataSetChanged, which replaces its contents, and read by getCount and
     * getViewAt.
     */
    private val rows = mutableListOf<UnivWidgetRowItem>()

    override fun onCreate() {
        Logger.log("Univ Widget $appWidgetId UnivWidgetRemoteViewsFactory onCreate")
    }

    override fun onDataSetChanged() {
        Logger.log("UnivWidgetRemoteViewsFactory onDataSetChanged")
        // Looked up afresh on every refresh; if the widget is gone, the error state is rendered
        // and rows keeps its previous contents.
        val userWidget = userWidgetsProvider.getUserWidget(appWidgetId)
        if (userWidget == null) {
            WidgetStateRenderer.renderError(context, appWidgetId)
            return
        }

        // Blocks the calling thread until the fetch and mapping finish, so rows is complete before
        // the host asks for the count and views.
        runBlocking {
            // Taken in the configured time zone before the fetch; every arrival time below is an
            // offset from this instant.
            val now = timeProvider.nowIn(configurationsProvider.getTimeZone())
            val fetchResult = stopRoutesRealTimesTimesProvider.fetchStopRealTimes(
                userWidget.agencyAndId,
                userWidget.agencyAndType
            )
            when (fetchResult) {
                is Ok -> {
                    // Produces one row per arrival across all routes at the stop, then sorts the
                    // combined list by arrival time.
                    val items = fetchResult.value.stopInRouteRealTimesList
                        .flatMap { stopInRouteRealTimes ->
                            // Without static route data, show the route id in black
                            val route = when (
                                val routeResult = staticDataProvider.getRoute(
                                    userWidget.agencyAndType,
                                    stopInRouteRealTimes.routeAgencyAndId
                                )
                            ) {
                                is Ok -> routeResult.value
                                is Err -> UnivRoute(
                                    type = userWidget.agencyAndType.type,
                                    composedId = stopInRouteRealTimes.routeAgencyAndId,
                                    humanId = stopInRouteRealTimes.routeAgencyAndId.id,
                                    colorHex = "000000",
                                    name = stopInRouteRealTimes.head,
                                    modelTrips = emptyList(),
                                )
                            }
                            // arrivalTimeSeconds is added to now, so a now of 10:00:00 and an
                            // offset of 300 give a 10:05:00 row.
                            stopInRouteRealTimes.realTimeArrivalDataList.map { realTimeArrivalData ->
                                UnivWidgetRowItem(
                                    route = route,
                                    head = stopInRouteRealTimes.head,
                                    zonedDateTime = now.plusSeconds(realTimeArrivalData.arrivalTimeSeconds)
                                )
                            }
                        }.sortedWith(ArrivalTimeComparator())

                    // The rows are replaced only after the whole list is built; on Err the
                    // previous rows stay in place.
                    rows.clear()
                    rows.addAll(items)
                    // The bottom bar shows the refresh time in the device's system zone, which can
                    // differ from the configured zone used for the arrivals.
                    WidgetStateRenderer.renderWaitingForUserAction(
                        context,
                        appWidgetId,
                        getFormattedTime()
                    )
                }
                is Err -> WidgetStateRenderer.renderError(context, appWidgetId)
            }
        }
    }

    override fun onDestroy() {
        Logger.log("Univ Widget $appWidgetId UnivWidgetRemoteViewsFactory onDestroy")
        job.cancel()
    }

    override fun getCount(): Int =
        rows.size

    /**
     * Builds one row view. The countdown is computed from the current instant when the row is
     * drawn, not from the fetch time.
     */
    override fun getViewAt(position: Int): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.univ_widget_row)

        val item = rows[position]
        // The coloring logic returns a hex string without '#', for example "000000", so '#' is
        // prefixed before parsing. The same color is applied to all three texts.
        val colorString = configuration.defaultRouteIconColoringLogic.invoke(item.route)

        rv.setTextColor(R.id.routeHeadText, Color.parseColor("#$colorString"))
        rv.setTextColor(R.id.destinationHeadText, Color.parseColor("#$colorString"))
        rv.setTextColor(R.id.arrivalTimeText, Color.parseColor("#$colorString"))

        rv.setTextViewText(R.id.routeHeadText, item.route.humanId)
        rv.setTextViewText(R.id.destinationHeadText, item.head)
        rv.setTextViewText(
            R.id.arrivalTimeText,
            formatTimeUntil(
                timeProvider.currentInstant(),
                item.zonedDateTime
            )
        )
        return rv
    }

    /**
     * Puts the remaining seconds into coarse labels, each threshold exclusive. Above one minute it
     * adds one to the whole minutes: 125 s gives 2+1 = 3m, and so does exactly 120 s. 2000 s falls
     * in the +30m bucket. 60 s or less, including times already passed, shows >>>.
     */
    private fun formatTimeUntil(nowInstant: Instant, futureTime: ZonedDateTime): String {
        val now = nowInstant.epochSecond
        val l = futureTime.toInstant().epochSecond - now
        return if (l > 60 * 60 * 3) {
            "+3h"
        } else if (l > 60 * 60 * 2) {
            "+2h"
        } else if (l > 60 * 60) {
            "+1h"
        } else if (l > 60 * 45) {
            "+45m"
        } else if (l > 60 * 30) {
            "+30m"
        } else if (l > 60) {
            "${(l / 60) + 1}m"
        } else {
            ">>>"
        }
    }

    /**
     * Formats the current time in the system zone as hours, minutes and seconds, for example
     * 14:05:09.
     */
    private fun getFormattedTime(): String {
        val formatter = DateTimeFormatter.ofPattern("HH:mm:ss")
        return timeProvider.nowIn(timeProvider.systemZone())
            .format(formatter)
    }

    /**
     * Returning null lets the host use its default loading view.
     */
    override fun getLoadingView(): RemoteViews? =
        null

    override fun getViewTypeCount(): Int =
        1

    /**
     * Each id is the row's position, so an item's id changes when the sorted order changes.
     */
    override fun getItemId(position: Int): Long =
        position.toLong()

    override fun hasStableIds(): Boolean =
        true
}
