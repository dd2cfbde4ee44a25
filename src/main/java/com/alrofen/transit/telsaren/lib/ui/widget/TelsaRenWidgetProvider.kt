/*
 * Home screen widget provider showing arrivals for a saved stop, with each widget's config stored
 * in InterBusRepositoryImpl under its appWidgetId. onReceive routes update broadcasts: system
 * updates rebuild the full layout through showWidget, which attaches the list's remote adapter
 * service and the refresh button, while refresh taps carry EXTRA_USER_ACTION and put a matching
 * widget into the waiting state. showWaiting, showUpdatedTime and showError only toggle visibility
 * and text through partial updates, which merge into the layout already set, so showWidget must
 * have run first.
 */
package com.alrofen.transit.telsaren.lib.ui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import telsaren.R
import java.util.Arrays
import logging.Logger
import org.joda.time.format.DateTimeFormat
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import preferences.InterBusRepositoryImpl
import shared.R as SharedR
import app.transit.data.TimeProvider

class TelsaRenWidgetProvider : AppWidgetProvider(), KoinComponent {

    /**
     * Saved widget configs; onDeleted removes single entries and onDisabled clears them all.
     */
    private val userDefaults : InterBusRepositoryImpl by inject()

    companion object {
        // Hides the spinner, shows refresh and list, and sets the title to the TimeProvider's
        // current time as HH:mm:ss, such as 14:05:09.
        fun showUpdatedTime(context: Context, appWidgetId: Int, timeProvider: TimeProvider) {
            Logger.append("telsaRenHideProgressAndShowButton")
            RemoteViews(context.packageName, R.layout.line_widget).also { views ->
                views.setViewVisibility(R.id.progress_circular, View.GONE)
                views.setViewVisibility(R.id.refresh, View.VISIBLE)
                views.setViewVisibility(R.id.lines, View.VISIBLE)
                views.setTextViewText(R.id.title, DateTimeFormat.forPattern("HH:mm:ss").print(timeProvider.getNow()))
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
            }
        }
        // The list becomes INVISIBLE, keeping its space, while no_lines shows the server error
        // text.
        fun showError(context: Context, appWidgetId: Int) {
            Logger.append("telsaRenWidget error")
            RemoteViews(context.packageName, R.layout.line_widget).also { views ->
                views.setViewVisibility(R.id.progress_circular, View.GONE)
                views.setViewVisibility(R.id.refresh, View.VISIBLE)
                views.setViewVisibility(R.id.lines, View.INVISIBLE)
                views.setViewVisibility(R.id.no_lines, View.VISIBLE)
                views.setTextViewText(R.id.no_lines,
                        context.resources.getString(
                                SharedR.string.server_error
                        )
                )
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
            }
        }

        // Leaves only the spinner showing, then asks the lines collection's factory to reload its
        // data.
        fun showWaiting(context: Context, appWidgetId: Int) {
            Logger.append("telsaRenWidgetWaitingForData")
            RemoteViews(context.packageName, R.layout.line_widget).also { views ->
                views.setViewVisibility(R.id.progress_circular, View.VISIBLE)
                views.setViewVisibility(R.id.refresh, View.INVISIBLE)
                views.setViewVisibility(R.id.lines, View.INVISIBLE)
                views.setViewVisibility(R.id.no_lines, View.INVISIBLE)
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
                AppWidgetManager.getInstance(context)
                        .notifyAppWidgetViewDataChanged(appWidgetId, R.id.lines)
            }
        }

        fun showWidget(context: Context, appWidgetId: Int, telsaRenWidgetUserDefaults: InterBusRepositoryImpl) {
            // With no saved config for this id nothing is drawn and the widget keeps its current
            // views.
            val widget = telsaRenWidgetUserDefaults.getDefault(appWidgetId)
            if (widget != null) {
                Logger.append("TelsaRen widget $appWidgetId exists")
                RemoteViews(context.packageName, R.layout.line_widget).also { views ->
                    views.setViewVisibility(R.id.line_bg, View.VISIBLE)
                    views.setViewVisibility(R.id.no_widget, View.GONE)
                    views.setViewVisibility(R.id.progress_circular, View.GONE)
                    views.setViewVisibility(R.id.refresh, View.VISIBLE)
                    views.setTextViewText(R.id.lineName, widget.stopHumanId + " - ")
                    views.setTextViewText(R.id.lineDescription, widget.description)
                    views.setViewVisibility(R.id.no_lines, View.VISIBLE)
                    views.setTextViewText(R.id.no_lines,
                            context.getString(
                                    SharedR.string.no_arrivals_available
                            )
                    )
                    // Set up the collection
                    val intent = Intent(context, TelsaRenWidgetRemoteViewsService::class.java)
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    // Stop id and description travel to the collection service so its factory
                    // knows which stop to load.
                    intent.putExtra("EXTRA_STOP_ID", widget.stopId)
                    intent.putExtra("EXTRA_STOP_DESCRIPTION", widget.description)
                    // When intents are compared, the extras are ignored, so we need to embed the extras
                    // into the data so that the extras will not be ignored.
                    intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
                    views.setRemoteAdapter(R.id.lines, intent)
                    // The refresh button sends an update broadcast flagged as a user action for this widget
                    val refreshIntent = Intent(context, TelsaRenWidgetProvider::class.java)
                    refreshIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
                    refreshIntent.putExtra("EXTRA_USER_ACTION", true)
                    // Using appWidgetId as request code keeps each widget's PendingIntent
                    // separate; with a shared code FLAG_UPDATE_CURRENT would overwrite another
                    // widget's ids. FLAG_IMMUTABLE only exists from API 23, hence the version
                    // check.
                    val button = PendingIntent.getBroadcast(context, appWidgetId,
                            refreshIntent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
                    views.setOnClickPendingIntent(R.id.refresh, button)
                    // A full update here replaces the whole layout, unlike the partial updates in
                    // the helpers above.
                    AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views)
                }
            }
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        Logger.append("INTEBUS onDeleted ${Arrays.toString(appWidgetIds)}")
        // A null id array skips cleanup.
        appWidgetIds?.forEach {
            userDefaults.deleteUiLinesDefaults(it)
        }
    }

    override fun onDisabled(context: Context?) {
        // Runs after the last instance of this widget is removed, so every stored config is
        // cleared.
        super.onDisabled(context)
        userDefaults.deleteAll()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Base dispatch runs first, so onDeleted and onDisabled fire from here before the update
        // handling below.
        super.onReceive(context, intent)
        if (intent == null || context == null) return
        val appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
        // Defaults to false, so system updates, which lack this extra, take the else branch.
        val userAction = intent.getBooleanExtra("EXTRA_USER_ACTION", false)
        Logger.append(
                "TelsaRen onReceive Called ${intent.action} user $userAction ${Arrays.toString(appWidgetIds)}"
        )
        if (intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            if (userAction) {
                val widgets = userDefaults.getAll()
                Logger.append("TelsaRen Widgets size: ${widgets.size}")
                // find first widget match
                widgets.forEach {
                    // Only the first id is compared; the refresh PendingIntent puts exactly one
                    // id, this widget's, in the array.
                    if (it.appWidgetId == appWidgetIds!![0]) {
                        // Widget found triggering update
                        showWaiting(context, it.appWidgetId)
                        // After the waiting state is shown, the broadcast goes through base
                        // dispatch again and scanning stops at the first match.
                        super.onReceive(context, intent)
                        return
                    }
                }
                Logger.append("no TelsaRen widget match")
            } else {
                Logger.append(
                        "Telsaren widget system triggered  initial config"
                )
                // system triggered initial config
                appWidgetIds?.forEach { appWidgetId ->
                    showWidget(context, appWidgetId, userDefaults)
                }
            }
        }

    }
}
