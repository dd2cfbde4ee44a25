/*
 * Schedules and runs an hourly background job that fetches weather and posts a notification for a
 * named location. schedule builds a periodic request that carries the location name as input data
 * and needs a connected network and a battery that is not low, then enqueues it under a single
 * unique name. cancel removes it by that name. Each run of doWork fetches weather through the
 * injected repository and, on success, hands the data, units, current instant and stored location
 * name to NotificationPresenter.
 */
package com.torravel.weathersubmodule.lib.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.transit.data.TimeProvider
import com.torravel.weathersubmodule.lib.ui.NotificationPresenter
import java.util.concurrent.TimeUnit
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import result.Err
import result.Ok
import weather.WeatherRepository

internal class WeatherNotificationWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params),
    KoinComponent {

    override suspend fun doWork(): Result {
        // The local delegates resolve lazily on first use, so Koin must already be started when
        // the worker runs.
        val repository: WeatherRepository
                by inject()

        val timeProvider: TimeProvider
                by inject()

        when (
            val result =
                repository
                    .getWeather()
        ) {
            is Ok -> {
                // If no location name was stored in the input data, the fixed placeholder string
                // is shown instead.
                NotificationPresenter.showNotification(
                    context = applicationContext,
                    weatherData = result.value,
                    userUnits =
                        repository
                            .getUnits(),
                    nowInstant =
                        timeProvider
                            .currentInstant(),
                    locationName =
                        inputData
                            .getString(LOCATION_NAME_KEY)
                            ?: "-----",
                )
                Logger
                    .info(
                        "WeatherNotificationWorker success"
                    )
            }

            is Err -> {
                Logger
                    .error(
                        "WeatherNotificationWorker failed: ${result.error}"
                    )
            }
        }
        // Success is returned on both branches, so WorkManager never retries a failed fetch; the
        // next attempt is simply the next hourly period.
        return Result.success()
    }

    companion object {
        /**
         * doWork reads the input data with this same key, so the two must stay identical.
         */
        private const val LOCATION_NAME_KEY = "LOCATION_NAME"
        /**
         * This string serves as both the unique work name and the tag, and cancel relies on it to
         * find the job.
         */
        private const val UNIQUE_WORK_NAME = "WeatherNotificationWorker"

        private fun buildRequest(locationName: String): PeriodicWorkRequest {
            val constraints =
                Constraints
                    .Builder()
                    // extra boolean requirement on the builder
                    .setRequiresBatteryNotLow(true)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            return PeriodicWorkRequestBuilder<WeatherNotificationWorker>(
                1,
                TimeUnit.HOURS,
            ).setInputData(
                workDataOf(LOCATION_NAME_KEY to locationName),
            ).setConstraints(constraints)
                .addTag(UNIQUE_WORK_NAME)
                .build()
        }

        fun cancel(context: Context) {
            WorkManager
                .getInstance(context)
                .cancelUniqueWork(UNIQUE_WORK_NAME)
        }

        /**
         * CANCEL_AND_REENQUEUE replaces any existing schedule, so calling this again with a new
         * location name swaps the name used by later runs.
         */
        fun schedule(context: Context, locationName: String) {
            WorkManager
                .getInstance(context)
                .enqueueUniquePeriodicWork(
                    UNIQUE_WORK_NAME,
                    ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                    buildRequest(locationName),
                )
        }
    }
}
