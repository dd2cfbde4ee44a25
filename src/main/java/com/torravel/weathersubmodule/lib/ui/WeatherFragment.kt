/*
 * Shows a place's forecast, sun and moon times and positions, a mini map and a notification
 * switch, all driven by flows from WeatherViewModel. onViewCreated wires the listeners and
 * RecyclerView adapters, then collects four flows while the view is at least STARTED. Weather
 * states feed the bind methods, map events open the map screen, notification states sync the
 * switch and the background worker, and permission events show snackbars, dialogs or settings. The
 * binding lives only between onCreateView and onDestroyView, so posted callbacks and animator
 * ticks read it through safe calls. Sun and moon animators are replaced on every bind and
 * cancelled when the view is destroyed.
 */
package com.torravel.weathersubmodule.lib.ui

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CompoundButton
import android.widget.Toast
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.report.dpToPx
import app.report.hide
import app.report.openInGooglePlay
import app.report.show
import app.transit.data.Authenticator
import app.transit.data.TimeProvider
import app.weather.ui.MapEvent
import app.weather.ui.NotificationState
import app.weather.ui.PermissionState
import app.weather.ui.WeatherState
import app.weather.ui.WeatherViewModel
import app.weather.ui2.HoursAdapter
import app.weather.ui2.NextDaysAdapter
import app.weather.ui2.RainAdapter
import common.CommonStrings
import res.WeatherIconResources
import res.WeatherStringResources
import ui.month.MonthGridAdapter
import com.torravel.weather.domain.entities.MonthForecastWeatherData
import com.torravel.weather.domain.entities.SunAndMoonData
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.databinding.FragmentWeatherBinding
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter.asIs
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter.humidityFormatter
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter.icon
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter.precipitation
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter.pressure
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter.shouldShowPrecipitationProbability
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter.tempFormatter
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter.time
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter.toWallClockTime
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter.windBearing
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter.windSpeedFormatter
import com.torravel.weathersubmodule.lib.work.WeatherNotificationWorker
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import okhttp3.OkHttpClient
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import weather2.TimeFormatter
import weather2.isMoonUp
import weather2.isSunUp
import weather2.moonPosition
import weather2.sunPosition
import java.text.DecimalFormat
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import kotlin.math.abs
import kotlin.math.sin

/**
 * Created through newInstance in the companion. Koin supplies the view model and the injected
 * fields through lazy delegates, so they resolve on first access.
 */
class WeatherFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. Code that may run after the view is gone,
     * such as posted callbacks and animator listeners, reads this field directly with safe calls.
     */
    private var binding: FragmentWeatherBinding? = null
    /**
     * Non-null accessor that is valid only during the view's lifetime. Calling it before
     * onCreateView or after onDestroyView throws a NullPointerException from the !! operator.
     */
    private val getBinding: FragmentWeatherBinding get() = binding!!

    /**
     * Null until getMapAsync delivers the map, so moveMapCamera does nothing before then. The map
     * callback reapplies the current success state to cover that gap.
     */
    private var map: GoogleMap? = null

    /**
     * Each adapter is created once per fragment instance, so it outlives a destroyed view and is
     * attached to the new RecyclerViews in onViewCreated.
     */
    private val hoursAdapter: HoursAdapter by lazy { HoursAdapter() }
    private val daysAdapter: NextDaysAdapter by lazy { NextDaysAdapter() }
    private val monthAdapter: MonthGridAdapter by lazy { MonthGridAdapter() }
    private val minutesAdapter: RainAdapter by lazy { RainAdapter() }


    /**
     * Kept so bindSunAndMoon can cancel the previous endless rotation or bobbing before starting a
     * new one, and so onDestroyView can stop both.
     */
    private var sunAnimator: ValueAnimator? = null
    private var moonAnimator: ValueAnimator? = null

    private val tilesHttpClient: OkHttpClient by inject(named("weather_tiles_client"))
    private val preferences: TimeProvider by inject()

    /**
     * Runs from the doOnLayout callback after the content layout has a width, because the minutes,
     * hours and days columns are sized from it. Each section writes only its own views, so their
     * order here does not matter.
     */
    private fun bindWeatherData(weatherData: WeatherData, weatherLocationName: String, userUnits: Units) {
        getBinding.nowLayout.locationNameTv.text = weatherLocationName
        bindNow(weatherData, userUnits)
        bindNextMinutes(weatherData, userUnits)
        bindToday(weatherData, userUnits)
        bindNextHours(weatherData, userUnits)
        bindNextDays(weatherData, userUnits)
    }

    private fun moveMapCamera(weatherData: WeatherData) {
        map?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(weatherData.latitude.toDouble(), weatherData.longitude.toDouble()), 7f
            )
        )
    }

    /**
     * Hands the whole month and the units to the grid adapter, whose span sizes drive the 7-column
     * grid set up in onViewCreated.
     */
    private fun bindMonthForecast(monthForecastWeatherData: MonthForecastWeatherData, userUnits: Units) {
        monthAdapter.setForecast(monthForecastWeatherData, userUnits)
    }

    private fun bindNextDays(weatherData: WeatherData, userUnits: Units) {
        val nextDaysSummaryTv = getBinding.nextDaysLayout.nextDaysSummaryTv
        // The summary row is hidden when either nextDaysData or its summary is null, so no empty
        // label is shown.
        if (weatherData.nextDaysData?.summary != null) {
            nextDaysSummaryTv.text = asIs(weatherData.nextDaysData?.summary)
            nextDaysSummaryTv.show()
        } else {
            nextDaysSummaryTv.hide()
        }
        // Column width is the content width less 8 dp on each side. If 8 dp is 24 px and the
        // layout is 1080 px wide, 1080 - 48 gives 1032 px.
        val columnWidth = getBinding.weatherContentLayout.width - requireContext().dpToPx(SPACING_DP.toFloat()) * 2
        daysAdapter.setData(weatherData.nextDaysData, weatherData.timeZone, userUnits, columnWidth)
    }

    private fun bindNextHours(weatherData: WeatherData, userUnits: Units) {
        val nextHoursSummaryTv = getBinding.nextHoursLayout.nextHoursSummaryTv
        if (weatherData.nextHoursData?.summary != null) {
            nextHoursSummaryTv.text = asIs(weatherData.nextHoursData?.summary)
            nextHoursSummaryTv.show()
        } else {
            nextHoursSummaryTv.hide()
        }
        // The hours remove the 8 dp spacing four times. For 1080 px with 24 px per 8 dp, 1080 - 96
        // gives 984 px.
        val columnWidth = getBinding.weatherContentLayout.width - requireContext().dpToPx(SPACING_DP.toFloat()) * 4
        hoursAdapter.setData(weatherData.nextHoursData, weatherData.timeZone, userUnits, columnWidth)

        // The local hour comes from the forecast's own instant and time zone, not from the device
        // clock or the device zone.
        val nowDateTime =
            LocalDateTime.ofInstant(Instant.ofEpochSecond(weatherData.unixTime), ZoneId.of(weatherData.timeZone));

        // The item position is taken to match the local hour, so a forecast time of 14:30 in its
        // zone scrolls to item 14. Nothing happens if the layout manager is not set.
        getBinding.nextHoursLayout.nextHoursRv.layoutManager?.scrollToPosition(nowDateTime.hour)
    }

    private fun bindNextMinutes(weatherData: WeatherData, userUnits: Units) {
        // True when any minute has an intensity above zero. A null intensity counts as zero, and a
        // null list gives false, which hides the whole minutes section.
        val containsPrecipitation = weatherData.nextMinutesData?.list
            ?.any { (it.precipIntensity ?: 0.0) > 0.0 } ?: false
        if (containsPrecipitation) {
            getBinding.nextMinutesLayout.nextMinutesSummaryTv.setText(WeatherStringResources.precipitation_nearly)
            getBinding.nextMinutesLayout.root.show()
        } else {
            getBinding.nextMinutesLayout.nextMinutesSummaryTv.setText(WeatherStringResources.precipitation_no_data)
            getBinding.nextMinutesLayout.root.hide()
        }
        // The five labels read entries 0, 14, 29, 44 and 59, marking the start and each quarter
        // hour up to the 60th minute. A non-null list must therefore hold at least 60 entries, and
        // a null list passes null to toWallClockTime.
        getBinding.nextMinutesLayout.minutesStartTv.text =
            toWallClockTime(weatherData.nextMinutesData?.list?.get(0)?.unixTime, weatherData.timeZone, userUnits)
        getBinding.nextMinutesLayout.minutes15Tv.text =
            toWallClockTime(weatherData.nextMinutesData?.list?.get(14)?.unixTime, weatherData.timeZone, userUnits)
        getBinding.nextMinutesLayout.minutes30Tv.text =
            toWallClockTime(weatherData.nextMinutesData?.list?.get(29)?.unixTime, weatherData.timeZone, userUnits)
        getBinding.nextMinutesLayout.minutes45Tv.text =
            toWallClockTime(weatherData.nextMinutesData?.list?.get(44)?.unixTime, weatherData.timeZone, userUnits)
        getBinding.nextMinutesLayout.minutes60Tv.text =
            toWallClockTime(weatherData.nextMinutesData?.list?.get(59)?.unixTime, weatherData.timeZone, userUnits)
        // Uses the same four-spacing inset as the hours, then takes 90 percent of it. For example,
        // 984 px becomes 885.6, which toInt truncates to 885.
        val columnWidth =
            ((getBinding.weatherContentLayout.width - requireContext().dpToPx(SPACING_DP.toFloat()) * 4) * .9f).toInt()
        minutesAdapter.updateMinutes(weatherData.nextMinutesData, columnWidth)
    }

    private fun bindNow(weatherData: WeatherData, userUnits: Units) {
        // Every field is read through a safe call, so a null nowData reaches each formatter as
        // null values instead of skipping the section.
        val nowData = weatherData.nowData
        getBinding.nowLayout.nowSummaryTv.text = asIs(nowData?.summary)
        getBinding.nowLayout.nowTemperatureTv.text = tempFormatter(nowData?.temperature, userUnits)
        getBinding.nowLayout.nowFeelsLikeTv.text =
            getString(WeatherStringResources.feels_like, tempFormatter(nowData?.feltTemperature, userUnits))
        getBinding.nowLayout.nowHumidityTv.text = humidityFormatter(nowData?.humidity)
        getBinding.nowLayout.nowWindSpeedTv.text = windSpeedFormatter(nowData?.windSpeed, userUnits)
        getBinding.nowLayout.nowWindBearingTv.text = windBearing(nowData?.windBearing)
        getBinding.nowLayout.nowPressureTv.text = pressure(nowData?.pressure)
        getBinding.nowLayout.nowIconIv.setImageResource(icon(nowData?.iconId))
        // The precipitation icon and text appear together, and only when the formatter accepts the
        // probability. The amount shown is rain, falling back to snow when rain is null.
        if (shouldShowPrecipitationProbability(nowData?.precipProbability)) {
            getBinding.nowLayout.nowPrecipitationIntensistyIv.show()
            getBinding.nowLayout.nowPrecipitationIntensityTv.show()
            getBinding.nowLayout.nowPrecipitationIntensityTv.text = precipitation(
                nowData?.rain ?: nowData?.snow,
                nowData?.precipProbability,
                userUnits
            )
        } else {
            getBinding.nowLayout.nowPrecipitationIntensistyIv.hide()
            getBinding.nowLayout.nowPrecipitationIntensityTv.hide()
        }
    }

    private fun bindToday(weatherData: WeatherData, userUnits: Units) {
        // Follows the same null handling as bindNow, adding the maximum and minimum temperatures
        // and the sunrise and sunset times.
        val todayData = weatherData.todayData
        getBinding.todayLayout.todaySummaryTv.text = asIs(todayData?.summary)
        getBinding.todayLayout.todayIconIv.setImageResource(icon(todayData?.iconId))
        getBinding.todayLayout.todayTempMaxTv.text = tempFormatter(todayData?.tempMax, userUnits)
        getBinding.todayLayout.todayTempMinTv.text = tempFormatter(todayData?.tempMin, userUnits)
        getBinding.todayLayout.todayHumidityTv.text = humidityFormatter(todayData?.humidity)
        getBinding.todayLayout.todayWindSpeedTv.text = windSpeedFormatter(todayData?.windSpeed, userUnits)
        getBinding.todayLayout.todayPressureTv.text = pressure(todayData?.pressure)
        getBinding.todayLayout.todayWindBearingTv.text = windBearing(todayData?.windBearing)

        if (shouldShowPrecipitationProbability(todayData?.precipProbability)) {
            getBinding.todayLayout.todayPrecipitationIntensistyIv.show()
            getBinding.todayLayout.todayPrecipitationIntensityTv.show()

            getBinding.todayLayout.todayPrecipitationIntensityTv.text = precipitation(
                todayData?.rain ?: todayData?.snow,
                todayData?.precipProbability,
                userUnits
            )

        } else {
            getBinding.todayLayout.todayPrecipitationIntensistyIv.hide()
            getBinding.todayLayout.todayPrecipitationIntensityTv.hide()
        }

        // Sunrise and sunset are formatted in weatherData.timeZone, not in the zoneId that
        // bindSunAndMoon receives.
        getBinding.todayLayout.todaySunriseTv.text = time(todayData?.sunriseUnixTime, weatherData.timeZone)
        getBinding.todayLayout.todaySunsetTv.text = time(todayData?.sunsetUnixTime, weatherData.timeZone)
        getBinding.todayLayout.todayWindBearingTv.text = windBearing(todayData?.windBearing)
    }

    private fun bindSunAndMoon(sunAndMoonData: SunAndMoonData, zoneId: String) {
        // TimeFormatter is referenced as an object, and every time below is formatted into the
        // zoneId passed in.
        val timeFormatter = TimeFormatter
        getBinding.sunLayout.sunriseTv.text = timeFormatter.formatTime(sunAndMoonData.sunRiseUtcDate, zoneId)
        getBinding.sunLayout.civilSunriseTv.text = timeFormatter.formatTime(sunAndMoonData.civilSunRiseUtcDate, zoneId)
        getBinding.sunLayout.nauticalSunriseTv.text =
            timeFormatter.formatTime(sunAndMoonData.nauticalSunRiseUtcDate, zoneId)
        getBinding.sunLayout.astronomicalSunriseTv.text =
            timeFormatter.formatTime(sunAndMoonData.astronomicalSunRiseUtdDate, zoneId)

        getBinding.sunLayout.sunsetTv.text = timeFormatter.formatTime(sunAndMoonData.sunSetUtcDate, zoneId)
        getBinding.sunLayout.civilSunsetTv.text = timeFormatter.formatTime(sunAndMoonData.civilSunSetUtcDate, zoneId)
        getBinding.sunLayout.nauticalSunsetTv.text =
            timeFormatter.formatTime(sunAndMoonData.nauticalSunSetUtcDate, zoneId)
        getBinding.sunLayout.astronomicalSunsetTv.text =
            timeFormatter.formatTime(sunAndMoonData.astronomicalSunSetUtcDate, zoneId)

        // Shows up to three decimals with no trailing zeros, so 1.01670 shows as 1.017 and 1.0
        // shows as 1.
        getBinding.sunLayout.sunDistanceTv.text = DecimalFormat("#.###").format(sunAndMoonData.sunDistAu)
        // Day length runs from sunrise to sunset. A length of 13 h 47 m gives toMinutes 827 and
        // toHours 13, so 827 - 780 = 47. abs keeps the text positive if sunset comes before
        // sunrise: -827 - (-780) = -47, which is shown as 47.
        val duration = Duration.between(
            sunAndMoonData.sunRiseUtcDate.toInstant(),
            sunAndMoonData.sunSetUtcDate.toInstant()
        )
        getBinding.sunLayout.dayLengthTv.text =
            "${abs(duration.toHours())}h ${abs(duration.toMinutes() - duration.toHours() * 60)}m"
        // The transit time is followed by the sun's maximum elevation in degrees, with up to two
        // decimals, so 58.30 shows as (58.3°).
        getBinding.sunLayout.sunTransitTv.text = "${timeFormatter.formatTime(sunAndMoonData.sunTransit, zoneId)} (${
            DecimalFormat("#.##").format(sunAndMoonData.sunMaxElevDegrees)
        }°)"

        // Moonrise and moonset carry their azimuth and the moon transit carries its maximum
        // elevation, each rounded to at most two decimals.
        getBinding.moonLayout.moonriseTv.text = "${timeFormatter.formatTime(sunAndMoonData.moonRiseUtcDate, zoneId)} (${
            DecimalFormat("#.##").format(sunAndMoonData.moonRiseAzDegrees)
        }°)"
        getBinding.moonLayout.moonsetTv.text = "${timeFormatter.formatTime(sunAndMoonData.moonSetUtcDate, zoneId)} (${
            DecimalFormat("#.##").format(sunAndMoonData.moonSetAzDegrees)
        }°)"
        getBinding.moonLayout.moonTransitTv.text = "${timeFormatter.formatTime(sunAndMoonData.moonTransit, zoneId)} (${
            DecimalFormat("#.##").format(sunAndMoonData.moonMaxElevDegrees)
        }°)"

        getBinding.moonLayout.moonAgeTv.text = "${DecimalFormat("#.#").format(sunAndMoonData.moonAgePercent)}%"
        getBinding.moonLayout.moonDistanceTv.text = "${DecimalFormat("#.##").format(sunAndMoonData.moonDistanceKm)} km"
        // The phase is bucketed on the age percentage. Quarters and full are 4-point bands around
        // 25, 50 and 75, and new covers values below 2 and from 98 up. Negative values also fall
        // through to new. For example, 25.0 gives the first-quarter icon and 60.0 gives waning
        // gibbous.
        val moonAgePercent = sunAndMoonData.moonAgePercent
        val icon = when {
            moonAgePercent >= 0.0 && moonAgePercent < 2.0 -> WeatherIconResources.moon_new
            moonAgePercent >= 2.0 && moonAgePercent < 23.0 -> WeatherIconResources.moon_waxing_crescent
            moonAgePercent >= 23.0 && moonAgePercent < 27.0 -> WeatherIconResources.moon_first_quarter
            moonAgePercent >= 27.0 && moonAgePercent < 48.0 -> WeatherIconResources.moon_waxing_gibbous
            moonAgePercent >= 48.0 && moonAgePercent < 52.0 -> WeatherIconResources.moon_full
            moonAgePercent >= 52.0 && moonAgePercent < 73.0 -> WeatherIconResources.moon_waning_gibbous
            moonAgePercent >= 73.0 && moonAgePercent < 77.0 -> WeatherIconResources.moon_last_quarter
            moonAgePercent >= 77.0 && moonAgePercent < 98.0 -> WeatherIconResources.moon_waning_crescent
            else -> WeatherIconResources.moon_new
        }
        getBinding.moonLayout.moonPhaseIv.setImageResource(icon)
        // Uses the same bounds as the icon table so the picture and the label agree. A change to
        // one table needs the same change in the other.
        val phase = when {
            moonAgePercent >= 0.0 && moonAgePercent < 2.0 -> WeatherStringResources.moon_phase_new
            moonAgePercent >= 2.0 && moonAgePercent < 23.0 -> WeatherStringResources.moon_phase_waxing_crescent
            moonAgePercent >= 23.0 && moonAgePercent < 27.0 -> WeatherStringResources.moon_phase_first_quarter
            moonAgePercent >= 27.0 && moonAgePercent < 48.0 -> WeatherStringResources.moon_phase_waxing_gibbous
            moonAgePercent >= 48.0 && moonAgePercent < 52.0 -> WeatherStringResources.moon_phase_full
            moonAgePercent >= 52.0 && moonAgePercent < 73.0 -> WeatherStringResources.moon_phase_waning_gibbous
            moonAgePercent >= 73.0 && moonAgePercent < 77.0 -> WeatherStringResources.moon_phase_last_quarter
            moonAgePercent >= 77.0 && moonAgePercent < 98.0 -> WeatherStringResources.moon_phase_waning_crescent
            else -> WeatherStringResources.moon_phase_new
        }
        getBinding.moonLayout.moonPhaseTv.text = getString(phase)

        // Cancel first so that a rebind never leaves two animators writing to the same view.
        sunAnimator?.cancel()
        // Visibility is decided for the data's own UTC time, not for the device time.
        if (sunAndMoonData.isSunUp(sunAndMoonData.utcDateTime)) {
            getBinding.sunLayout.sunIv.show()
            // The position fractions are scaled by the path view's size, then half the icon size
            // (integer division) is subtracted to centre the icon. For example, a path at x 40
            // that is 600 px wide, with first 0.5 and a 60 px icon, gives 40 + 300 - 30 = 310.
            val sunPosition = sunAndMoonData.sunPosition()
            getBinding.sunLayout.sunIv.x = getBinding.sunLayout.sunPathView.x +
                    getBinding.sunLayout.sunPathView.width * sunPosition.first.toFloat() -
                    (getBinding.sunLayout.sunIv.width / 2)
            getBinding.sunLayout.sunIv.y = getBinding.sunLayout.sunPathView.y +
                    getBinding.sunLayout.sunPathView.height * sunPosition.second.toFloat() -
                    (getBinding.sunLayout.sunIv.height / 2)

            // One full turn every 30 s, repeating until cancelled on the next bind or in
            // onDestroyView. The listener
            // uses binding? so a tick after the view is gone is ignored.
            sunAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
                this.duration = 30000L
                addUpdateListener {
                    binding?.sunLayout?.sunIv?.rotation = it.animatedValue as Float
                }
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                start()
            }

        } else getBinding.sunLayout.sunIv.hide()

        // Uses the same cancel-then-restart rule as the sun.
        moonAnimator?.cancel()
        if (sunAndMoonData.isMoonUp(sunAndMoonData.utcDateTime)) {
            getBinding.moonLayout.moonIv.show()
            // Placed the same way as the sun. originalY is captured after placement, so the
            // bobbing is relative to this new position and not to an earlier animated y.
            val moonPosition = sunAndMoonData.moonPosition()
            getBinding.moonLayout.moonIv.x = getBinding.moonLayout.moonPathView.x +
                    getBinding.moonLayout.moonPathView.width * moonPosition.first.toFloat() -
                    (getBinding.moonLayout.moonIv.width / 2)
            getBinding.moonLayout.moonIv.y = getBinding.moonLayout.moonPathView.y +
                    getBinding.moonLayout.moonPathView.height * moonPosition.second.toFloat() -
                    (getBinding.moonLayout.moonIv.height / 2)
            val originalY = getBinding.moonLayout.moonIv.y

            // The moon floats up and down around its computed position
            moonAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
                // Each 5 s cycle sets y to originalY + 2 dp × sin(angle). At 90° the icon sits 2
                // dp lower, at 270° it sits 2 dp higher, and at 0° and 180° it is back at
                // originalY.
                this.duration = 5000L
                addUpdateListener {
                    binding?.moonLayout?.moonIv?.y = originalY + requireContext().dpToPx(2f) *
                            sin(Math.toRadians((it.animatedValue as Float).toDouble())).toFloat()
                }
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                start()
            }
        } else getBinding.moonLayout.moonIv.hide()
    }

    companion object {
        /**
         * The 8 dp inset used by the column-width calculations in the bind methods.
         */
        private const val SPACING_DP = 8

        /**
         * Creates the fragment with no arguments, since all its data comes from the view model.
         */
        fun newInstance(): WeatherFragment {
            return WeatherFragment()
        }
    }

    private val repository: Authenticator by inject()

    private val appId: String by inject(named("weather_app_id"))

    /**
     * Koin scopes the view model to this fragment, so its flows survive view recreation for as
     * long as the fragment lives.
     */
    private val viewModel: WeatherViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = FragmentWeatherBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    /**
     * The animators are cancelled before the binding is cleared so no further ticks run against
     * the old view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        sunAnimator?.cancel()
        moonAnimator?.cancel()
        binding = null
    }

    /**
     * The toast uses the nullable context. The finish is posted on the progress view 500 ms later,
     * and activity?.finish does nothing if the fragment has been detached by then.
     */
    private fun showErrorAndFinish() {
        Toast.makeText(context, CommonStrings.error_generic, Toast.LENGTH_SHORT).show()
        getBinding.progressLayerView.postDelayed({
            activity?.finish()
        }, 500)
    }

    /**
     * Covers the content with the progress layer and spinner until a success state hides them.
     */
    private fun showLoading() {
        getBinding.progressLayerView.show()
        getBinding.weatherProgressPb.show()
    }

    /**
     * Both are hidden one second after the success bind. The posted action goes through binding?,
     * so it does nothing if the view was destroyed in the meantime.
     */
    private fun hideProgressDelayed() {
        getBinding.progressLayerView.postDelayed({
            binding?.progressLayerView?.hide()
            binding?.weatherProgressPb?.hide()
        }, 1000)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept in a val so the notification collector can detach it and reattach the same instance
        // around programmatic changes.
        val onCheckChangedListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            viewModel.onCheckedChanged(isChecked)
        }

        getBinding.notificationLayout.notificationSwitch.setOnCheckedChangeListener(onCheckChangedListener)
        getBinding.notificationLayout.notificationSettingsView.setOnClickListener { viewModel.confirmDialog() }
        // The state layout shows its error view for NotificationState.Error, and a tap on it asks
        // the view model to refresh.
        getBinding.stateLayout.setOnClickListener { viewModel.refreshLocationState() }

        // Opens the store listing for the companion app with a fixed referrer query. Three views
        // share this action.
        val openUrl = {
            requireContext().openInGooglePlay(
                CompanyApp.KissWeather.packageName,
                "&referrer=utm_source%3Dapp%26utm_medium%3Dweatherfrag"
            )
        }

        getBinding.nowLayout.nowOpenAppView.setOnClickListener { openUrl.invoke() }
        getBinding.nowLayout.locationNameTv.setOnClickListener { openUrl.invoke() }
        getBinding.notificationLayout.notificationOpenAppView.setOnClickListener { openUrl.invoke() }

        // A horizontal list with the overscroll effect disabled.
        with(getBinding.nextMinutesLayout) {
            nextMinutesRv.layoutManager =
                LinearLayoutManager(nextMinutesRv.context, LinearLayoutManager.HORIZONTAL, false)
            nextMinutesRv.adapter = minutesAdapter
            nextMinutesRv.overScrollMode = View.OVER_SCROLL_NEVER
        }

        getBinding.nextHoursLayout.nextHoursRv.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        getBinding.nextHoursLayout.nextHoursRv.adapter = hoursAdapter

        with(getBinding.monthLayout.monthRv) {
            // Seven columns. Each item takes as many columns as monthAdapter.getSpanSize returns
            // for its position, so wider items fill more of a row.
            val gridLayoutManager = GridLayoutManager(requireContext(), 7, GridLayoutManager.VERTICAL, false)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = monthAdapter.getSpanSize(position)
            }
            layoutManager = gridLayoutManager

            adapter = monthAdapter
        }

        with(getBinding.nextDaysLayout) {
            nextDaysRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            nextDaysRv.adapter = daysAdapter
        }

        // The mini map shows the forecast's place; a tap on it opens the weather map there.
        (childFragmentManager.findFragmentById(getBinding.mapLayout.weatherMiniMap.id) as SupportMapFragment)
            .getMapAsync { googleMap ->
                map = googleMap
                googleMap.setOnMapClickListener { viewModel.openMap() }
                (viewModel.weatherState.value as? WeatherState.SuccessState)?.let { moveMapCamera(it.weatherData) }
            }

        // viewLifecycleOwner ties the collectors to the view rather than the fragment.
        // repeatOnLifecycle cancels them on stop and restarts them on start.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Loading shows the progress layer, an error toasts and finishes the activity,
                    // and success binds every section.
                    viewModel.weatherState.collect { state ->
                        when (state) {
                            WeatherState.LoadingState -> showLoading()

                            WeatherState.ErrorState -> showErrorAndFinish()

                            is WeatherState.SuccessState -> {
                                // The month forecast is optional and is skipped when null. The
                                // columns are sized from the content width, so the sections are
                                // bound once the content has been laid out.
                                getBinding.weatherContentLayout.doOnLayout {
                                    bindWeatherData(state.weatherData, state.weatherLocationName, state.userUnits)
                                }
                                // Sun and moon binding runs right away rather than inside
                                // doOnLayout. The camera move does nothing until the map is ready,
                                // and the getMapAsync callback covers that case.
                                bindSunAndMoon(state.sunAndMoonData, state.zoneId)
                                moveMapCamera(weatherData = state.weatherData)
                                state.monthForecastWeatherData?.let { bindMonthForecast(it, state.userUnits) }
                                hideProgressDelayed()
                            }
                        }
                    }
                }
                launch {
                    // Events are read through getContent; a null result, or any event
                    // other than OpenMap, does nothing.
                    viewModel.locationState.collect { event ->
                        event?.getContent()?.let { mapEvent ->
                            if (mapEvent is MapEvent.OpenMap) {
                                // Starts the map screen at the event's coordinates.
                                MapsHolderActivity.start(requireContext(), mapEvent.latitude, mapEvent.longitude)
                            }
                        }
                    }
                }
                launch {
                    // Keeps the switch, the scheduled worker and the state layout in step with
                    // each notification state.
                    viewModel.unitsState.collect { state ->
                        // Detach the listener so the programmatic switch update does not trigger it
                        getBinding.notificationLayout.notificationSwitch.setOnCheckedChangeListener(null)
                        when (state) {
                            // Disabled and Error both uncheck the switch and cancel the worker.
                            // Error also shows the error view.
                            NotificationState.Disabled -> {
                                getBinding.notificationLayout.notificationSwitch.isEnabled = true
                                getBinding.notificationLayout.notificationSwitch.isChecked = false
                                WeatherNotificationWorker.cancel(requireContext())
                                getBinding.stateLayout.showContent()
                            }

                            is NotificationState.Enabled -> {
                                // Scheduling passes the state's location name to the worker.
                                getBinding.notificationLayout.notificationSwitch.isEnabled = true
                                getBinding.notificationLayout.notificationSwitch.isChecked = true
                                WeatherNotificationWorker.schedule(requireContext(), state.locationName)
                                getBinding.stateLayout.showContent()
                            }

                            // Loading only disables the switch and leaves its checked value as it
                            // was, so the user cannot toggle it during the request.
                            NotificationState.Loading -> {
                                getBinding.notificationLayout.notificationSwitch.isEnabled = false
                                getBinding.stateLayout.showContent()
                            }

                            NotificationState.Error -> {
                                getBinding.notificationLayout.notificationSwitch.isEnabled = true
                                getBinding.notificationLayout.notificationSwitch.isChecked = false
                                WeatherNotificationWorker.cancel(requireContext())
                                getBinding.stateLayout.showError()
                            }
                        }.exhaustive
                        // The listener is reattached after every state so that only user taps
                        // reach viewModel.onCheckedChanged.
                        getBinding.notificationLayout.notificationSwitch
                            .setOnCheckedChangeListener(onCheckChangedListener)
                    }
                }

                launch {
                    // Each permission event maps to a snackbar, a dialog or a settings screen. A
                    // null event or null content reaches the else branch and does nothing.
                    viewModel.dialogState.collect { event ->
                        when (event?.getContent()) {
                            is PermissionState.Rejected -> {
                                Snackbar.make(
                                    getBinding.root,
                                    WeatherStringResources.notification_permission_rejected,
                                    Snackbar.LENGTH_SHORT
                                ).show()
                            }

                            PermissionState.Granted -> {
                                // Opens the app's notification settings, then confirms with a
                                // snackbar.
                                NotificationPresenter.openAppNotificationSettings(requireContext())
                                Snackbar.make(
                                    getBinding.root,
                                    WeatherStringResources.notification_permission_granted,
                                    Snackbar.LENGTH_SHORT
                                ).show()
                            }

                            PermissionState.Rationale -> {
                                // The OK button has an empty handler, so tapping it only closes
                                // the dialog.
                                MaterialAlertDialogBuilder(requireContext())
                                    .setMessage(WeatherStringResources.notification_permission_rationale)
                                    .setPositiveButton(CommonStrings.ok) { _, _ -> }
                                    .show()
                            }

                            is PermissionState.Failed -> {
                                // A long snackbar whose action calls dismissDialog on the view
                                // model.
                                Snackbar.make(getBinding.root, CommonStrings.permission_failed, Snackbar.LENGTH_LONG)
                                    .setAction(CommonStrings.permission_failed_action) {
                                        viewModel.dismissDialog()
                                    }
                                    .show()
                            }

                            PermissionState.OpenSettings -> {
                                // The package URI makes the system open this app's details screen.
                                // startActivity runs inside apply only after data has been set.
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                    data = Uri.fromParts("package", requireContext().packageName, null)
                                    requireContext().startActivity(this)
                                }
                            }

                            else -> {
                                // no-op
                            }
                        }
                    }
                }
            }
        }
    }
}
