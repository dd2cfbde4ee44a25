package com.alrofen.zaragoza.bustranviacercanias

import android.app.Application
import android.util.Log
import analytics.FirebaseEventTracker
import app.analytics.Analytics
import app.inject.appModule
import app.logging.AndroidLogger
import app.planner.PlannerConfig
import app.weather.di.buildParams
import app.weather.di.weatherModule
import ads.di.module as adsModule
import com.alrofen.transit.shared.mvp.domain.entities.Bounds
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.google.firebase.FirebaseApp
import logging.Logger
import lorlazo.di.buildGtfsParams
import lorlazo.di.lorlazoModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import telsaren.di.telsaRenModule

/**
 * Implementing Configuration.Provider lets WorkManager take its configuration from this class, so
 * only messages at INFO level and above are logged.
 */
class ApplicationAdapter : Application(), androidx.work.Configuration.Provider {

    /**
     * WorkManager configuration with a minimum logging level of Log.INFO.
     */
    override val workManagerConfiguration: androidx.work.Configuration
        get() = androidx.work.Configuration.Builder()
            .setMinimumLoggingLevel(Log.INFO)
            .build()

    override fun onCreate() {
        super.onCreate()

        Log.d("ZGZ", "****************************************************")
        Log.d("ZGZ", "*********** Application Adapter called *************")
        Log.d("ZGZ", "****************************************************")

        Logger.output = AndroidLogger(true, "ZGZ")
        FirebaseApp.initializeApp(this)
        Analytics.setEventLogger(FirebaseEventTracker(this))

        startKoin {
            androidContext(this@ApplicationAdapter)
            properties(properties())
            modules(
                appModule,
                weather.di.module,
                weatherModule,
                app.di.module,
                app.news.newsModule,
                app.billing.billingModule,
                app.tram.tramModule,
                app.welrinia.bikeModule,
                lorlazoModule,
                app.places.module,
                app.bus.di.getBusModule(),
                telsaRenModule,
                adsModule,
                univ.di.univModule,
            )
        }
    }

    /** A server setting: the system property of that name if set, else res/values/settings.xml. */
    private fun setting(name: String, resId: Int): String = System.getProperty(name) ?: getString(resId)

    private fun properties(): Map<String, Any> {
        val simple = mapOf(
            "functions_base_url" to R.string.setting_functions_base_url,
            "news_base_url" to R.string.setting_news_base_url,
            "tramRealTimeBaseUrl" to R.string.setting_tramRealTimeBaseUrl,
            "bike_base_url" to R.string.setting_bike_base_url,
            "lorlazoTimetableBaseUrl" to R.string.setting_lorlazoTimetableBaseUrl,
            "busRealTimeBaseUrl" to R.string.setting_busRealTimeBaseUrl,
            "telsarenStaticDataUrl" to R.string.setting_telsarenStaticDataUrl,
            "telsarenTimesUrl" to R.string.setting_telsarenTimesUrl,
            "revenuecat_public_api_key" to R.string.setting_revenuecat_public_api_key,
            "univ_base_url" to R.string.setting_univ_base_url,
        ).mapValues { (name, resId) -> setting(name, resId) }
        val zaragoza = GeoPoint(41.6488, -0.8891)
        return simple +
            buildParams(
                weatherLocationName = "Zaragoza",
                lat = zaragoza.lat.toString(),
                lng = zaragoza.lng.toString(),
                appId = "zgz",
                baseUrl = setting("weather_base_url", R.string.setting_weather_base_url),
            ) +
            buildGtfsParams(false, setting("lorlazoGtfsBaseUrl", R.string.setting_lorlazoGtfsBaseUrl)) +
            app.places.buildConfigMap(
                setting("backend_url", R.string.setting_backend_url),
                setting("backend_places_public_api_key", R.string.setting_backend_places_public_api_key),
                PlannerConfig("es", "ES", zaragoza, Bounds("41.72", "-0.80", "41.60", "-0.98")),
            )
    }
}
