/*
 * Supplies the rows of a collection app widget from real-time stop data. The first
 * onDataSetChanged call only stamps the update time. Each later call looks up the widget's stored
 * stop, fetches its stop times and keeps a successful result in realTimeData. getCount and
 * getViewAt then read that data to render one row per incoming line through the injected renderer.
 * Failures switch the widget to its error view and leave earlier data in place.
 */
package com.alrofen.transit.telsaren.lib.ui.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.alrofen.transit.telsaren.domain.entities.TelsaRenStopRealTimeData
import com.alrofen.transit.telsaren.lib.R
import com.alrofen.transit.shared.mvp.domain.entities.Result
import logging.Logger
import app.transit.data.TimeProvider
import kotlinx.coroutines.runBlocking
import app.analytics.Analytics
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import preferences.InterBusRepositoryImpl as TelsaRenRepositoryImpl
import repositories.InterBusSupportRepository as TelsaRenSupportRepository
import binders.WidgetUpdater as TelsaRenWidgetRowRenderer

class TelsaRenWidgetFactory(
    val context: Context,
    private val intent: Intent
) : RemoteViewsService.RemoteViewsFactory, KoinComponent {

    private var realTimeData : TelsaRenStopRealTimeData? = null
    fun setRealTimeData(rt : TelsaRenStopRealTimeData?){
        this.realTimeData = rt
    }

    private val widgetRepository: TelsaRenRepositoryImpl by inject()
    private val appConfig: TimeProvider by inject()
    private val stopRepository: TelsaRenSupportRepository by inject()
    private val viewRenderer : TelsaRenWidgetRowRenderer by inject()
    private var firstLoad = true
    /**
     * Falls back to INVALID_APPWIDGET_ID when the intent has no widget id extra.
     */
    val appWidgetId: Int = intent.getIntExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID
    )

    override fun onCreate() {
        Logger.log("Widget Telsaren onCreate")
    }

    override fun onDataSetChanged() {

        if (firstLoad) {
            firstLoad = false
            TelsaRenWidgetProvider.showUpdatedTime(context, appWidgetId, appConfig)
            return
        }

        // A missing config makes widget!! throw below, and the catch turns that into the error
        // view.
        val widget = widgetRepository.getDefault(appWidgetId)
        try {
            Analytics.logEventParam("inter_widget_refresh", widget!!.stopId)
            // onDataSetChanged may run long synchronous work, so blocking here on the suspend
            // fetch holds the row list until data arrives.
            runBlocking {

                val result = stopRepository.fetchStopTimes(widget!!.stopId)
                // A result that is neither Success nor Error changes nothing.
                if (result is Result.Success) {
                    setRealTimeData(result.data)
                    TelsaRenWidgetProvider.showUpdatedTime(context, appWidgetId, appConfig)
                } else if (result is Result.Error) {
                    TelsaRenWidgetProvider.showError(context, appWidgetId)
                }

            }
        } catch (e: Exception) {
            TelsaRenWidgetProvider.showError(context, appWidgetId)
        }

    }

    override fun onDestroy() {
        Logger.log("Widget Telsaren onDestroy")
    }

    /**
     * Zero rows until a fetch succeeds, or when incomingLines is null.
     */
    override fun getCount(): Int =
        realTimeData?.incomingLines?.size ?: 0

    override fun getViewAt(position: Int) =
        RemoteViews(context.packageName, R.layout.widget_row_layout).apply {
            val rt = realTimeData!!
                viewRenderer.updateWidget(
                    context,
                    this,
                    rt.incomingLines!![position]
                )
        }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * Ids are row positions, so the third line gets id 2.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = true
}
