/*
 * Builds and posts one weather notification with custom compact and expanded RemoteViews layouts.
 * showNotification is the entry point: where the platform requires it, it checks the notification
 * permission first. buildNotification then makes sure the channel exists, fills both layouts from
 * the same WeatherData, units, instant and location name, and picks a small icon that shows the
 * temperature. Each layout gets the same text setters, followed by the sun countdown, local time
 * and icon tint helpers. Every post and every cancel uses one fixed notification ID, so a new post
 * replaces the one already shown.
 */
package com.torravel.weathersubmodule.lib.ui

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.domain.entities.TemperatureUnit
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlin.math.roundToInt
import weatherres.ColorResources
import weatherres.LayoutResources
import weatherres.ViewIds
import weatherres.WeatherIconResources
import weatherres.WeatherStringResources

object NotificationPresenter {

    /**
     * The channel ID is shared by the channel lookup, channel creation and the builder, so all
     * three must keep the same value.
     */
    private const val CHANNEL_ID = "WEATHER_NOTIFICATIONS_CHANNEL_ID"
    /**
     * showNotification and cancelNotification both use this ID, which is why each post replaces
     * the previous notification.
     */
    private const val NOTIFICATION_ID = 2019

    /**
     * The RemoteViews calls setColorFilter on each of the four icon views, using the tint colour
     * resolved from the context's current resources.
     */
    private fun tintIcons(context: Context, remoteViews: RemoteViews) {
        val foregroundColor = ContextCompat.getColor(context, ColorResources.iconTint)
        remoteViews.setInt(ViewIds.tempMaxIcon, "setColorFilter", foregroundColor)
        remoteViews.setInt(ViewIds.tempMinIcon, "setColorFilter", foregroundColor)
        remoteViews.setInt(ViewIds.timeIcon, "setColorFilter", foregroundColor)
        remoteViews.setInt(ViewIds.sunIcon, "setColorFilter", foregroundColor)
    }

    /**
     * Shows the time left until sunrise, the time left until sunset, or the time since sunset, and
     * sets the icon that matches. When either sun time is missing, the text is cleared instead.
     */
    private fun updateSunCountdown(
        context: Context,
        remoteViews: RemoteViews,
        weatherData: WeatherData,
        current: Instant
    ) {
        if (weatherData.todayData?.sunriseUnixTime == null || weatherData.todayData?.sunsetUnixTime == null) {
            remoteViews.setTextViewText(ViewIds.sunCountdown, "")
        } else {
            val sunrise = Instant.ofEpochSecond(weatherData.todayData!!.sunriseUnixTime!!)
            val sunset = Instant.ofEpochSecond(weatherData.todayData!!.sunsetUnixTime!!)

            // The branches are tested in order, so an instant equal to sunrise falls into the
            // sunset case, and an instant equal to sunset counts as after sunset.
            val sunText = if (current.isBefore(sunrise)) {
                remoteViews.setImageViewResource(ViewIds.sunIcon, WeatherIconResources.sunrise)

                // For example, at 05:00 with sunrise at 06:45, hours is 1, and 1h45m minus 1h
                // gives mins 45. Seconds are dropped, not rounded.
                val hours = Duration.between(current, sunrise).toHours()
                val mins = Duration.between(current, sunrise).minusHours(hours).toMinutes()
                context.getString(
                    WeatherStringResources.timeToSunrise,
                    hours.toString(),
                    mins.toString()
                )
            } else if (current.isBefore(sunset)) {
                remoteViews.setImageViewResource(ViewIds.sunIcon, WeatherIconResources.sunset)

                val hours = Duration.between(current, sunset).toHours()
                val mins = Duration.between(current, sunset).minusHours(hours).toMinutes()
                context.getString(
                    WeatherStringResources.timeToSunset,
                    hours.toString(),
                    mins.toString()
                )
            } else {
                // After sunset the same sunset icon is kept, and the duration is measured from
                // sunset forward to now.
                remoteViews.setImageViewResource(ViewIds.sunIcon, WeatherIconResources.sunset)

                val hours = Duration.between(sunset, current).toHours()
                val mins = Duration.between(sunset, current).minusHours(hours).toMinutes()
                context.getString(
                    WeatherStringResources.timeSinceSunset,
                    hours.toString(),
                    mins.toString()
                )
            }
            remoteViews.setTextViewText(
                ViewIds.sunCountdown,
                sunText
            )
        }
    }

    /**
     * The time is formatted in the location's own zone, not the device's zone. The zone string
     * must be an ID that ZoneId.of accepts, or the call throws.
     */
    private fun updateTime(
        remoteViews: RemoteViews,
        current: Instant,
        currentLocationTimeZoneInfo: String
    ) {
        val time = ZonedDateTime.ofInstant(
            current,
            ZoneId.of(currentLocationTimeZoneInfo)
        ).toLocalTime()
        // The SHORT localized style follows the default locale, so the result may be 12-hour or
        // 24-hour text.
        val chooseText = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).format(time)
        remoteViews.setTextViewText(ViewIds.time, chooseText)
    }

    /**
     * Fills the compact layout. Missing values are passed on as nulls, and WeatherDataFormatter
     * decides how they are displayed.
     */
    private fun buildCompactViews(
        context: Context,
        weatherData: WeatherData,
        units: Units,
        current: Instant,
        currentLocationName: String
    ): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, LayoutResources.notificationCompact)

        remoteViews.setTextViewText(ViewIds.locationName, currentLocationName)

        remoteViews.setTextViewText(
            ViewIds.summary,
            WeatherDataFormatter.asIs(weatherData.nowData?.summary)
        )
        remoteViews.setTextViewText(
            ViewIds.temperature,
            WeatherDataFormatter.tempFormatter(weatherData.nowData?.temperature, units)
        )
        remoteViews.setTextViewText(
            ViewIds.feltTemperature,
            context.getString(
                WeatherStringResources.feelsLike,
                WeatherDataFormatter.tempFormatter(weatherData.nowData?.feltTemperature, units)
            )
        )
        remoteViews.setTextViewText(
            ViewIds.tempMax,
            WeatherDataFormatter.tempFormatter(weatherData.todayData?.tempMax, units)
        )
        remoteViews.setTextViewText(
            ViewIds.tempMin,
            WeatherDataFormatter.tempFormatter(weatherData.todayData?.tempMin, units)
        )

        // Precipitation is shown only above 20 percent, and the limit is strict: 0.2 hides the
        // view, while 0.25 shows it.
        val pop: Double? = weatherData.todayData?.precipProbability

        if (pop != null && pop > 0.2) {
            remoteViews.setViewVisibility(ViewIds.precipProbability, View.VISIBLE)
            remoteViews.setTextViewText(
                ViewIds.precipProbability,
                WeatherDataFormatter.precipitationProbability(pop)
            )
        } else {
            // The view is hidden explicitly, so it does not keep whatever visibility the layout
            // declares.
            remoteViews.setViewVisibility(ViewIds.precipProbability, View.GONE)
        }

        updateSunCountdown(context, remoteViews, weatherData, current)
        updateTime(remoteViews, current, weatherData.timeZone)
        tintIcons(context, remoteViews)

        return remoteViews
    }

    /**
     * Fills the expanded layout with the same fields and helpers as the compact builder. Only the
     * layout resource differs.
     */
    private fun buildExpandedViews(
        context: Context,
        weatherData: WeatherData,
        units: Units,
        current: Instant,
        currentLocationName: String
    ): RemoteViews {

        val remoteViews = RemoteViews(context.packageName, LayoutResources.notificationExpanded)
        remoteViews.setTextViewText(ViewIds.locationName, currentLocationName)
        remoteViews.setTextViewText(
            ViewIds.summary,
            WeatherDataFormatter.asIs(weatherData.nowData?.summary)
        )
        remoteViews.setTextViewText(
            ViewIds.temperature,
            WeatherDataFormatter.tempFormatter(weatherData.nowData?.temperature, units)
        )
        remoteViews.setTextViewText(
            ViewIds.feltTemperature,
            context.getString(
                WeatherStringResources.feelsLike,
                WeatherDataFormatter.tempFormatter(weatherData.nowData?.feltTemperature, units)
            )
        )
        remoteViews.setTextViewText(
            ViewIds.tempMax,
            WeatherDataFormatter.tempFormatter(weatherData.todayData?.tempMax, units)
        )
        remoteViews.setTextViewText(
            ViewIds.tempMin,
            WeatherDataFormatter.tempFormatter(weatherData.todayData?.tempMin, units)
        )

        val pop: Double? = weatherData.todayData?.precipProbability

        if (pop != null && pop > 0.2) {
            remoteViews.setViewVisibility(ViewIds.precipProbability, View.VISIBLE)
            remoteViews.setTextViewText(
                ViewIds.precipProbability,
                WeatherDataFormatter.precipitationProbability(pop)
            )
        } else {
            remoteViews.setViewVisibility(ViewIds.precipProbability, View.GONE)
        }

        updateSunCountdown(context, remoteViews, weatherData, current)
        updateTime(remoteViews, current, weatherData.timeZone)
        tintIcons(context, remoteViews)

        return remoteViews
    }

    private fun buildNotification(
        context: Context,
        weatherData: WeatherData,
        units: Units,
        current: Instant,
        currentLocationName: String
    ): Notification {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The channel is created once, on API 26 and above, and only when no channel with this ID
        // exists yet. Older versions have no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(
                CHANNEL_ID
            ) == null
        ) {
            notificationManager.createNotificationChannel(createChannel(context))
        }

        // Tapping the notification opens WeatherHolderActivity, and that activity logs the tap as
        // coming from the notification.
        val contentIntent = WeatherHolderActivity.getPendingIntent(context)

        val compactRemoteViews = buildCompactViews(
            context,
            weatherData,
            units,
            current,
            currentLocationName
        )
        val expandedRemoteViews = buildExpandedViews(
            context,
            weatherData,
            units,
            current,
            currentLocationName
        )

        // DecoratedCustomViewStyle keeps the system header around the custom views. The compact
        // views are reused as the heads-up view.
        return NotificationCompat.Builder(context, CHANNEL_ID).apply {
            setSmallIcon(getWeatherIconRes(context, weatherData, units))
            setContentIntent(contentIntent)
            setTicker("Weather Notification ticker text")
            // Minimum priority applies to versions before channels. On API 26 and above, the
            // channel's LOW importance governs instead.
            setPriority(NotificationCompat.PRIORITY_MIN)
            setStyle(NotificationCompat.DecoratedCustomViewStyle())
            setCustomContentView(compactRemoteViews)
            setCustomBigContentView(expandedRemoteViews)
            setCustomHeadsUpContentView(compactRemoteViews)
        }.build()
    }

    /**
     * The name and description are fixed strings and are not localized.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(context: Context): NotificationChannel {
        return NotificationChannel(
            CHANNEL_ID,
            "Weather Info",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Local weather info and solunar data"
        }
    }

    // Picks the small icon drawable that shows the current temperature in the user's unit.
    private fun getWeatherIconRes(context: Context, weatherData: WeatherData, units: Units): Int {
        // A missing current temperature skips the lookup and falls back to the noTemperature icon.
        return weatherData.nowData?.temperature?.let {
            // The temperature is rounded after any unit conversion, so Fahrenheit icons show the
            // converted whole number.
            val degree = when (units.temperatureUnit) {
                TemperatureUnit.Celsius -> it.roundToInt()
                TemperatureUnit.Fahrenheit -> WeatherDataFormatter.degreesToFahrenheit(it).roundToInt()
            }

            when {
                // Only degrees from -30 to 122 inclusive map to numbered drawables. The same
                // bounds apply whether the unit is Celsius or Fahrenheit.
                degree < -30 -> WeatherIconResources.tempBelowRange
                degree > 122 -> WeatherIconResources.tempAboveRange
                // Negative values use the "weather_tm" prefix with the absolute value, so -5 looks
                // up weather_tm5, while 12 looks up weather_t12.
                degree < 0 -> context.resources.getIdentifier(
                    "weather_tm" + (degree * -1),
                    "drawable",
                    context.packageName
                )
                else -> {
                    context.resources.getIdentifier(
                        "weather_t" + degree,
                        "drawable",
                        context.packageName
                    )
                }
            }
        } ?: WeatherIconResources.noTemperature
    }

    /**
     * Opens the system screen with this app's notification settings, where the user can allow the
     * weather notification.
     */
    fun openAppNotificationSettings(context: Context) {
        // API 26 and above can open the app's notification page directly. Older versions fall back
        // to the app details screen, which is addressed by a package URI.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(android.net.Uri.fromParts("package", context.packageName, null))
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application context
        // rather than an activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Removes the notification posted under the shared ID, whichever layout it is currently
     * showing.
     */
    fun cancelNotification(context: Context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    fun showNotification(
        context: Context,
        weatherData: WeatherData,
        userUnits: Units,
        nowInstant: Instant,
        locationName: String
    ) {
        // On API 33 and above, the notification is posted only when POST_NOTIFICATIONS is granted.
        // Otherwise nothing happens and nothing is reported. Older versions post without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                NotificationManagerCompat.from(context).notify(
                    NOTIFICATION_ID,
                    buildNotification(context, weatherData, userUnits, nowInstant, locationName)
                )
            }
        } else {
            NotificationManagerCompat.from(context).notify(
                NOTIFICATION_ID,
                buildNotification(context, weatherData, userUnits, nowInstant, locationName)
            )
        }
    }
}
