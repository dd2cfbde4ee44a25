/*
 * Drives a home-screen widget that shows real-time data for one stop. configureWidget does a full
 * update that binds the stop list to LorlazoRealTimeWidgetRemoteViewService and points the refresh
 * button back at this provider. The refresh broadcast carries a user-action flag. onReceive either
 * shows loading, which reloads the list, or looks up the widget's stop and reconfigures it. The
 * other helpers only partially update visibility and text over that layout. widgetStore maps
 * widget ids to stops and loses entries in onDeleted.
 */
package com.alrofen.transit.lorlazo.lib.ui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo

import app.transit.data.BusStaticDataProvider
import app.transit.data.TimeProvider

import app.report.formatDateTime

import lorlazo.di.realTimeStaticDataProviderKey

import logging.Logger

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

import resources.LayoutIds
import resources.StringResources
import resources.WidgetIds

import transit.realtime.RealTimeWidgetStore

internal class LorlazoRealTimeWidgetProvider : AppWidgetProvider(), KoinComponent {


    /**
     * Holds the widgets that have a stop. onReceive refreshes only ids found here, matching on
     * appWidgetId and reading stopId.
     */
    val widgetStore: RealTimeWidgetStore by inject()
    /**
     * The qualifier selects the static data provider registered under
     * realTimeStaticDataProviderKey rather than any unqualified binding.
     */
    val dataProvider: BusStaticDataProvider by inject(named(realTimeStaticDataProviderKey))

    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        Logger.log("onDeleted ${appWidgetIds?.contentToString()}")
        appWidgetIds?.forEach { id ->
            widgetStore.remove(id)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class turns broadcasts into onUpdate and onDeleted, so onDeleted depends on
        // this call.
        super.onReceive(context, intent)
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE == intent.action) {

            Logger.log("LorlazoRealTimeWidgetProvider onReceive ACTION_APPWIDGET_UPDATE")

            // Only the refresh button's broadcast sets this, so updates without the extra count as
            // non-user updates.
            val isUserUpdateRequested = intent.getBooleanExtra(userActionExtra, false)
            val widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
            val realTimeWidgets = widgetStore.getWidgets()

            Logger.log("LorlazoRealTimeWidgetProvider isUserAction: $isUserUpdateRequested, widgetIds: ${widgetIds?.contentToString()}")

            widgetIds?.forEach {
                val widgetId = it
                // Ids without a stored widget get no change here.
                val widget = realTimeWidgets.firstOrNull { widget -> widget.appWidgetId == widgetId }
                if (widget != null ) {
                    if (isUserUpdateRequested) {
                        // A user tap does not reconfigure. It hides content and asks the list to
                        // reload.
                        showLoading(context, widgetId)
                    } else if (!isUserUpdateRequested) {
                        // Rebuilds the whole widget from the stored stop id. If no stop matches,
                        // nothing changes, and errors go to an empty handler.
                        dataProvider.observeStops().subscribe({ it ->
                            val stopInfo = it.firstOrNull { stop -> stop.id == widget.stopId }
                            if (stopInfo != null) {
                                configureWidget(context, widgetId, stopInfo)
                            }
                        }, { _ -> })
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Extra keys exposed through the getters below, so other classes read the same keys.
         */
        private val userActionExtra = "EXTRA_USER_ACTION"
        private val stationIdExtra = "EXTRA_STATION_ID"

        fun showError(context: Context, appWidgetId: Int) {
            Logger.log("widgetError $appWidgetId")
            val views = RemoteViews(context.packageName, LayoutIds.widgetLayout)
            // This is a partial update, so the list adapter and click handler set by
            // configureWidget stay in place. INVISIBLE keeps the list's space.
            views.setViewVisibility(WidgetIds.loadingView, View.GONE)
            views.setViewVisibility(WidgetIds.refreshButton, View.VISIBLE)
            views.setViewVisibility(WidgetIds.stopList, View.INVISIBLE)
            views.setViewVisibility(WidgetIds.messageText, View.VISIBLE)
            views.setTextViewText(WidgetIds.messageText, context.resources.getString(StringResources.errorMessage))
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
        }

        fun showDataUpdated(context: Context, appWidgetId: Int, timeProvider: TimeProvider) {
            Logger.log("hideProgressAndShowButton $appWidgetId")
            val views = RemoteViews(context.packageName, LayoutIds.widgetLayout)
            views.setViewVisibility(WidgetIds.loadingView, View.GONE)
            views.setViewVisibility(WidgetIds.refreshButton, View.VISIBLE)
            views.setViewVisibility(WidgetIds.stopList, View.VISIBLE)
            // Stamps the device's current time as day/month/two-digit year with seconds.
            views.setTextViewText(
                WidgetIds.lastUpdatedText,
                timeProvider.getNow().formatDateTime("dd/MM/yy HH:mm:ss")
            )
            val remoteViews = views
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews)
        }

        fun showLoading(context: Context, appWidgetId: Int) {
            Logger.log("widgetWaitingForData")
            val views = RemoteViews(context.packageName, LayoutIds.widgetLayout)
            views.setViewVisibility(WidgetIds.loadingView, View.VISIBLE)
            views.setViewVisibility(WidgetIds.refreshButton, View.INVISIBLE)
            views.setViewVisibility(WidgetIds.stopList, View.INVISIBLE)
            views.setViewVisibility(WidgetIds.messageText, View.INVISIBLE)
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
            // Makes the list's factory reload its data, which later views can replace with data or
            // an error.
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, WidgetIds.stopList)
        }

        fun configureWidget(context: Context, appWidgetId: Int, stopInfo: StopInfo) {
            Logger.log("widgetInitConfig $appWidgetId")
            // Starts from a fresh layout because the updateAppWidget call below replaces the
            // widget's views outright.
            val views = RemoteViews(context.packageName, LayoutIds.widgetLayout)

            views.apply {
                setViewVisibility(WidgetIds.configureView, View.VISIBLE)
                setViewVisibility(WidgetIds.noStopView, View.GONE)
                setViewVisibility(WidgetIds.loadingView, View.GONE)
                setViewVisibility(WidgetIds.refreshButton, View.VISIBLE)
                setTextViewText(WidgetIds.stationNameText, stopInfo.description)
                val configureMessage = context.getString(StringResources.configureMessage)
                setViewVisibility(WidgetIds.messageText, View.VISIBLE)
                setTextViewText(WidgetIds.messageText, configureMessage)
            }

            val serviceIntent  = Intent(context, LorlazoRealTimeWidgetRemoteViewService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra(stationIdExtra, stopInfo.id)
                // The intent's own URI becomes its data, so intents for different widgets or
                // stations are not equal. Otherwise Android, which ignores extras when comparing
                // intents, could share one list factory.
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }
            views.setRemoteAdapter(WidgetIds.stopList, serviceIntent)
            Logger.log("Configure adapter $appWidgetId")
            Intent(context, LorlazoRealTimeWidgetProvider::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
                putExtra(userActionExtra, true)
                // Using appWidgetId as the request code keeps one PendingIntent per widget.
                // FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_IMMUTABLE exists only from
                // API 23.
                views.setOnClickPendingIntent(WidgetIds.refreshButton, PendingIntent.getBroadcast(context, appWidgetId,
                    this,
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                ))
            }.let {
                // A full update, unlike the partial ones in the other helpers, so adapter, click
                // handler and texts all take effect together.
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views)
                Logger.log("Widget Init completed $appWidgetId")
            }
        }

        /** A stop picked for the widget: its views and list are set up, then its times load. */
        fun saveStop(context: Context, appWidgetId: Int, stopInfo: StopInfo) {
            // Order matters: the full update must come first, or it would overwrite the loading
            // state applied next.
            configureWidget(context, appWidgetId, stopInfo)
            showLoading(context, appWidgetId)
        }

        /**
         * Lets the list side read the station id that configureWidget puts into the service
         * intent.
         */
        fun getStationIdExtra(): String {
            return stationIdExtra
        }

        fun getUserActionExtra(): String {
            return userActionExtra
        }
    }
}
