/*
 * Supplies the RemoteViewsFactory that the Android widget host asks for when it builds a
 * collection widget's item views. On each onGetViewFactory call it pulls five providers from Koin,
 * for time, user widgets, real times, static data and configurations. It passes them, together
 * with the application context and the binding intent, into a new UnivWidgetRemoteViewsFactory.
 */
package com.torravel.univ.lib.ui.widget

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import providers.ConfigurationsProvider
import providers.StaticDataProvider
import providers.StopRoutesRealTimesProvider
import providers.UserWidgetsProvider
import android.content.Intent
import android.widget.RemoteViewsService
import app.transit.data.TimeProvider
import logging.Logger
import univ.widget.UnivWidgetRemoteViewsFactory

internal class UnivWidgetRemoteViewsService : RemoteViewsService(), KoinComponent {
    init {
        Logger.d("UnivWidgetRemoteViewsService init")
    }


    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        Logger.d("UnivWidgetRemoteViewsService onGetViewFactory $intent")
        // Koin's get resolves each provider from the container and throws if that type is not
        // registered.
        val timeProvider = get<TimeProvider>()
        val userWidgetsProvider = get<UserWidgetsProvider>()
        val realtimeProvider = get<StopRoutesRealTimesProvider>()
        val staticDataProvider = get<StaticDataProvider>()
        val configurationsProvider = get<ConfigurationsProvider>()

        return UnivWidgetRemoteViewsFactory(
            applicationContext,
            intent,
            timeProvider,
            userWidgetsProvider,
            realtimeProvider,
            staticDataProvider,
            configurationsProvider,
        )
    }
}
