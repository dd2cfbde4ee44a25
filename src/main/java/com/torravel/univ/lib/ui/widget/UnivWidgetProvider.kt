package com.torravel.univ.lib.ui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import providers.UserWidgetsProvider
import univ.R

/**
 * The home-screen widget of the generic transit module: a list of the next arrivals at the widget's
 * stored stop, filled by [UnivWidgetRemoteViewsService]; a tap on its bottom bar refreshes it.
 */
class UnivWidgetProvider : AppWidgetProvider(), KoinComponent {

    private val userWidgetsProvider: UserWidgetsProvider by inject()

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { appWidgetId ->
            val serviceIntent = Intent(context, UnivWidgetRemoteViewsService::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // A distinct data URI per widget, so each widget gets its own factory.
            serviceIntent.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))

            val refreshIntent = Intent(context, UnivWidgetProvider::class.java)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
            val refresh = PendingIntent.getBroadcast(
                context, appWidgetId, refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val views = RemoteViews(context.packageName, R.layout.univ_widget)
            views.setRemoteAdapter(R.id.listView, serviceIntent)
            views.setOnClickPendingIntent(R.id.bottomBarUserActionLayout, refresh)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach { userWidgetsProvider.removeUserWidget(it) }
    }
}
