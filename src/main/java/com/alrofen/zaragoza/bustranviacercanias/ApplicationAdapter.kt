package com.alrofen.zaragoza.bustranviacercanias

import android.app.Application
import android.util.Log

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
    }
}
