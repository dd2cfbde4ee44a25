/*
 * Hands the widget's stop list a factory built by Koin from the incoming intent, which carries the
 * widget id and station id set by configureWidget.
 */
package com.alrofen.transit.lorlazo.lib.ui.widget

import android.content.Intent
import android.widget.RemoteViewsService

import logging.Logger

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf

internal class LorlazoRealTimeWidgetRemoteViewService : RemoteViewsService(), KoinComponent {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        Logger.log("onGetViewFactory")
        return get<LorlazoRealTimeWidgetFactory> { parametersOf(intent) }
    }

}
