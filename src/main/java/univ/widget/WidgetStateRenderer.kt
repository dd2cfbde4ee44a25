/*
 * Pushes one of two list and bottom-bar states to a widget with a partial update, so only the view
 * changes set here are merged into the widget's current layout. renderError hides the list and
 * shows an error message. renderWaitingForUserAction shows the list and the last refresh time.
 */
package univ.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import common.StringResources
import logging.Logger
import univ.R

object WidgetStateRenderer {
    /**
     * Keeps the loading layout visible but removes its progress bar, and hides the list.
     */
    fun renderError(context: Context, appWidgetId: Int) {
        Logger.log("renderError $appWidgetId")

        val rv = RemoteViews(context.packageName, R.layout.univ_widget)
        rv.setViewVisibility(R.id.loadingLayout, View.VISIBLE)
        rv.setViewVisibility(R.id.loadingProgressBar, View.GONE)
        rv.setViewVisibility(R.id.listView, View.GONE)

        rv.setViewVisibility(R.id.bottomBarUserActionLayout, View.VISIBLE)
        // INVISIBLE keeps the progress text's space in the bottom bar while the error text is
        // shown.
        rv.setViewVisibility(R.id.bottomBarProgressTextView, View.INVISIBLE)
        rv.setViewVisibility(R.id.bottomBarErrorTextView, View.VISIBLE)
        rv.setTextViewText(
            R.id.bottomBarErrorTextView,
            context.resources.getString(StringResources.errorMessage)
        )

        AppWidgetManager.getInstance(context)
            .partiallyUpdateAppWidget(appWidgetId, rv)
    }

    fun renderWaitingForUserAction(context: Context, appWidgetId: Int, date: String) {
        Logger.log("renderWaitingForUserAction $appWidgetId")

        val rv = RemoteViews(context.packageName, R.layout.univ_widget)
        rv.setViewVisibility(R.id.listView, View.VISIBLE)
        rv.setViewVisibility(R.id.loadingLayout, View.GONE)
        rv.setViewVisibility(R.id.bottomBarErrorTextView, View.GONE)
        rv.setViewVisibility(R.id.bottomBarUserActionLayout, View.VISIBLE)
        rv.setViewVisibility(R.id.bottomBarProgressTextView, View.VISIBLE)
        // The date string comes from the caller, already formatted.
        rv.setTextViewText(R.id.bottomBarDateTextView, date)

        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, rv)
    }
}
