/*
 * Collection service for the widget list: each factory request returns a new TelsaRenWidgetFactory
 * built from the application context and the adapter intent.
 */
package com.alrofen.transit.telsaren.lib.ui.widget

import android.content.Intent
import android.widget.RemoteViewsService

class TelsaRenWidgetRemoteViewsService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return TelsaRenWidgetFactory(applicationContext, intent)
    }
}
