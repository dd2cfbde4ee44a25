/*
 * Supplies the rows of a home-screen widget collection with real-time arrivals for one stop.
 * onDataSetChanged fills lineTimes, and getCount and getViewAt then read that list to build one
 * row per arrival showing platform, time to arrival and destination. The first refresh fetches
 * nothing and only marks the widget as updated; later refreshes block on the repository fetch.
 * Results and failures are reported through LorlazoRealTimeWidgetProvider's showDataUpdated and
 * showError.
 */
package com.alrofen.transit.lorlazo.lib.ui.widget

import repository.RealTimesRepository
import app.analytics.Analytics
import app.transit.data.TimeProvider
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.torravel.univ.domain.entities.RouteType
import result.Err
import result.Ok
import com.alrofen.transit.lorlazo.lib.R
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoLineTimes
import kotlinx.coroutines.runBlocking
import logging.Logger

/**
 * Reads the stop id and the widget id from the intent extras once, when the factory is
 * constructed.
 */
class LorlazoRealTimeWidgetFactory(
    private val context: Context,
    private val intent: Intent,
    private val lorlazoStopSimpleRealTimesProvider: RealTimesRepository,
    private val timeProvider: TimeProvider,
) : RemoteViewsService.RemoteViewsFactory {
    companion object

    /**
     * Null when the extra is absent; the refresh path then throws at stopId!!, and the catch turns
     * that into showError.
     */
    private val stopId = intent.getStringExtra(LorlazoRealTimeWidgetProvider.getStationIdExtra())
    /**
     * Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
     */
    private val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    /**
     * Stays empty until the first successful fetch, so getCount returns 0 before then; each
     * successful fetch replaces it as a whole.
     */
    private var lineTimes: List<LorlazoLineTimes> = mutableListOf()
    /**
     * Makes the first onDataSetChanged call skip the network fetch.
     */
    private var initialLoad = true

    override fun onCreate() {
        Logger.log("Factory onCreate $appWidgetId")
    }

    override fun onDestroy() {
    }

    override fun getCount(): Int {
        return lineTimes.size
    }

    /**
     * Builds one row from lineTimes[position]; a blank or null track shows "-".
     */
    override fun getViewAt(position: Int): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.widget_row)
        lineTimes[position].let { item ->
            if (!item.track.isNullOrBlank()) {
                rv.setTextViewText(R.id.track_text, String.format(context.getString(R.string.track_label), item.track))
            } else {
                rv.setTextViewText(R.id.track_text, "-")
            }
            // A null time, or one under 60 seconds, shows "<<<".
            if (item.time == null) {
                rv.setTextViewText(R.id.time_text, "<<<")
            } else if (item.time!! < 60) {
                rv.setTextViewText(R.id.time_text, "<<<")
            } else {
                // Uses integer division plus one, so 125 s gives 125/60+1 = 3 and shows "3m",
                // while 3600 s gives 61 and shows "+1h".
                val timeInMinutes = item.time / 60 + 1
                // Under an hour shows minutes; otherwise the value falls into whole-hour steps
                // from "+1h" up to "+10h".
                if (timeInMinutes < 60) {
                    rv.setTextViewText(R.id.time_text, "${timeInMinutes}m")
                } else if (timeInMinutes < 60 * 2) {
                    rv.setTextViewText(R.id.time_text, "+1h")
                } else if (timeInMinutes < 60 * 3) {
                    rv.setTextViewText(R.id.time_text, "+2h")
                } else if (timeInMinutes < 60 * 4) {
                    rv.setTextViewText(R.id.time_text, "+3h")
                } else if (timeInMinutes < 60 * 5) {
                    rv.setTextViewText(R.id.time_text, "+4h")
                } else if (timeInMinutes < 60 * 6) {
                    rv.setTextViewText(R.id.time_text, "+5h")
                } else if (timeInMinutes < 60 * 7) {
                    rv.setTextViewText(R.id.time_text, "+6h")
                } else if (timeInMinutes < 60 * 8) {
                    rv.setTextViewText(R.id.time_text, "+7h")
                } else if (timeInMinutes < 60 * 9) {
                    rv.setTextViewText(R.id.time_text, "+8h")
                } else if (timeInMinutes < 60 * 10) {
                    rv.setTextViewText(R.id.time_text, "+9h")
                } else {
                    rv.setTextViewText(R.id.time_text, "+10h")
                }
            }
            rv.setTextViewText(R.id.destination_text, lineTimes[position].destination)
        }
        return rv
    }

    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Ids are list positions, so a row's id changes whenever the list is reordered or filtered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Blocks until the fetch ends, so the framework's getCount and getViewAt calls after it see
     * the new list.
     */
    override fun onDataSetChanged() {
        Logger.log("Factory onDataSetChanged ${initialLoad}")
        if (initialLoad) {
            initialLoad = false
            LorlazoRealTimeWidgetProvider.showDataUpdated(
                context = context,
                appWidgetId = appWidgetId,
                timeProvider = timeProvider,
            )
            return
        } else {
            try {
                Analytics.logEventParam(
                    eventName = "cerca_widget_request",
                    eventParam = stopId!!,
                )
                // Waits for the suspend fetch on the calling thread.
                runBlocking {
                    val stopRoutes = lorlazoStopSimpleRealTimesProvider.fetchRealTimes(
                        "1071VC",
                        stopId,
                        RouteType.Rail,
                    )
                    (stopRoutes as? Ok)?.let { res ->
                        lineTimes = res.value.stopRoutesSimpleRealTimesList.map {
                            // Maps each result to a row, then drops arrivals more than 6 h (21600
                            // s) away; null times count as 0 and are kept.
                            LorlazoLineTimes(
                                track = it.platform,
                                time = it.arrivalTimeSeconds,
                                destination = it.head,
                                line = it.humanId,
                            )
                        }.toList().filter { (it.time ?: 0) <= 60 * 60 * 6 }.toMutableList()
                        // Runs only after lineTimes has been replaced.
                        LorlazoRealTimeWidgetProvider.showDataUpdated(
                            context = context,
                            appWidgetId = appWidgetId,
                            timeProvider = timeProvider,
                        )
                    }
                    (stopRoutes as? Err)?.let { throwable ->
                        LorlazoRealTimeWidgetProvider.showError(
                            context = context,
                            appWidgetId = appWidgetId,
                        )
                        // On Err, lineTimes keeps its previous rows.
                        Logger.warn("LorlazoRealTimeWidgetFactory onDataSetChanged error ${throwable.error}")
                    }
                }
            } catch (e: Throwable) {
                // Catches any Throwable, including a failure inside runBlocking or a null stopId.
                Logger.error("onError", e)
                LorlazoRealTimeWidgetProvider.showError(
                    context = context,
                    appWidgetId = appWidgetId,
                )
            }
        }
        // Not reached on the first refresh, which returns early.
        Logger.log("end of onDataSetChanged")
    }
}
