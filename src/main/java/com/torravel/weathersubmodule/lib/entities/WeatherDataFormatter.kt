/*
 * Turns nullable weather readings (epoch seconds, temperatures, humidity, precipitation, pressure,
 * wind) into display strings, drawable ids and color ints for the weather screens. It is a
 * stateless singleton: every function reads only its arguments, the Android Context it is handed,
 * and the shared constants, so calls need no order. Date helpers turn epoch seconds into a
 * LocalDateTime, using either a zone id or a fixed offset, and then format one field. Color
 * helpers map a value onto a band of thresholds and, in the Int-color versions, blend two resource
 * colors through intermediateColor and relativeDistance. Unit-aware helpers branch on Units.
 */
package com.torravel.weathersubmodule.lib.entities

import resources.ColorResources
import resources.WeatherIconResources
import resources.WeatherStringResources
import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import formatting.DecimalFormatter
import com.torravel.weather.domain.entities.Icon
import com.torravel.weathersubmodule.domain.entities.TemperatureUnit
import com.torravel.weathersubmodule.domain.entities.Units
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt

internal object WeatherDataFormatter {

    /**
     * Placeholder returned for most null inputs, sometimes with a unit suffix appended.
     */
    private const val DASH = "-"
    /**
     * Returned by precipitationProbability both for null and for small probabilities, so callers
     * cannot tell the two apart.
     */
    private const val EMPTY = ""

    /**
     * Passes a non-null string through unchanged and turns null into DASH.
     */
    fun asIs(string: String?): String {
        return string ?: DASH
    }

    @Deprecated("Use dayOfMonth(context, seconds, timeZoneOffsetSeconds) instead")
    fun dayOfMonth(seconds: Long?, timeZone: String): String {
        if (seconds == null) return DASH
        // ZoneId.of throws for an unknown zone id, so timeZone must be a valid region or offset
        // id.
        val dateTime: LocalDateTime = Instant.ofEpochSecond(seconds)
            .atZone(ZoneId.of(timeZone)).toLocalDateTime()
        return dateTime.dayOfMonth.toString()
    }

    /**
     * Takes a fixed offset rather than a zone id, so no daylight-saving rules apply.
     * ZoneOffset.ofTotalSeconds throws outside ±18 hours. For example, 0 seconds with offset -3600
     * gives the 31st, because the epoch is still Dec 31 at UTC-1.
     */
    fun dayOfMonth(context: Context, seconds: Long?, timeZoneOffsetSeconds: Int): String {
        if (seconds == null) return context.getString(WeatherStringResources.missingDate)
        val dateTime: LocalDateTime = Instant.ofEpochSecond(seconds)
            .atOffset(ZoneOffset.ofTotalSeconds(timeZoneOffsetSeconds)).toLocalDateTime()
        return dateTime.dayOfMonth.toString()
    }

    /**
     * Overload chosen by the type of the third argument: a zone-id String here and an Int offset
     * below. Both return the localized weekday name, a comma and the unpadded day, for example
     * "<monday string>, 5".
     */
    fun dayNameAndDay(context: Context, seconds: Long?, timeZone: String): String {
        if (seconds == null) return context.getString(WeatherStringResources.missingDate)
        val dateTime: LocalDateTime = Instant.ofEpochSecond(seconds)
            .atZone(ZoneId.of(timeZone)).toLocalDateTime()
        val dayName = context.getString(
            when (dateTime.dayOfWeek) {
                DayOfWeek.MONDAY -> WeatherStringResources.monday
                DayOfWeek.TUESDAY -> WeatherStringResources.tuesday
                DayOfWeek.WEDNESDAY -> WeatherStringResources.wednesday
                DayOfWeek.THURSDAY -> WeatherStringResources.thursday
                DayOfWeek.FRIDAY -> WeatherStringResources.friday
                DayOfWeek.SATURDAY -> WeatherStringResources.saturday
                else -> WeatherStringResources.sunday
            }
        )
        return "$dayName, ${dateTime.dayOfMonth}"
    }

    /**
     * Same output as the zone-id overload, but the local date comes from a fixed offset in
     * seconds.
     */
    fun dayNameAndDay(context: Context, seconds: Long?, timeZoneOffsetSeconds: Int): String {
        if (seconds == null) return context.getString(WeatherStringResources.missingDate)
        val dateTime: LocalDateTime = Instant.ofEpochSecond(seconds)
            .atOffset(ZoneOffset.ofTotalSeconds(timeZoneOffsetSeconds)).toLocalDateTime()
        val dayName = context.getString(
            when (dateTime.dayOfWeek) {
                DayOfWeek.MONDAY -> WeatherStringResources.monday
                DayOfWeek.TUESDAY -> WeatherStringResources.tuesday
                DayOfWeek.WEDNESDAY -> WeatherStringResources.wednesday
                DayOfWeek.THURSDAY -> WeatherStringResources.thursday
                DayOfWeek.FRIDAY -> WeatherStringResources.friday
                DayOfWeek.SATURDAY -> WeatherStringResources.saturday
                else -> WeatherStringResources.sunday
            }
        )
        return "$dayName, ${dateTime.dayOfMonth}"
    }

    /**
     * Pattern "H" is the 24-hour hour without padding, so 07:30 local gives "7h" and 19:00 gives
     * "19h". Null gives "-h".
     */
    fun hourOfDay(seconds: Long?, timeZone: String): String {
        if (seconds == null) return "-h"
        val dateTime: LocalDateTime = Instant.ofEpochSecond(seconds)
            .atZone(ZoneId.of(timeZone)).toLocalDateTime()
        return DateTimeFormatter.ofPattern("H").format(dateTime) + "h"
    }

    /**
     * Takes humidity already as a percentage and rounds half up, so 64.5 becomes "65%". It does
     * not multiply by 100, unlike precipitationProbability.
     */
    fun humidityFormatter(humidity: Double?): String {
        if (humidity != null) {
            return "${humidity.roundToInt()}%"
        } else {
            return DASH
        }
    }

    /**
     * The when has no else branch, so it must list every Icon value and a new Icon needs a
     * matching drawable here. How an id or null maps to an Icon is decided by Icon.getIconFromId.
     */
    fun icon(iconId: String?): Int {
        return when (Icon.getIconFromId(iconId)) {
            Icon.ClearSkyDay -> WeatherIconResources.clearSkyDay
            Icon.ClearSkyNight -> WeatherIconResources.clearSkyNight
            Icon.Cloudy -> WeatherIconResources.cloudy
            Icon.FewCloudsDay -> WeatherIconResources.fewCloudsDay
            Icon.FewCloudsNight -> WeatherIconResources.fewCloudsNight
            Icon.Fog -> WeatherIconResources.fog
            Icon.Rain -> WeatherIconResources.rain
            Icon.Sleet -> WeatherIconResources.sleet
            Icon.Snow -> WeatherIconResources.snow
            Icon.ThunderStorm -> WeatherIconResources.thunderStorm
            Icon.Undefined -> WeatherIconResources.undefined
            Icon.Windy -> WeatherIconResources.windy
        }
    }

    /**
     * Joins probability and intensity with a space. When the probability is hidden or null, the
     * result starts with a space, for example " 1.20mm".
     */
    fun precipitation(intensity: Double?, probability: Double?, units: Units): String {
        return "${precipitationProbability(probability)} ${precipitationIntensity(intensity, units)}"
    }

    /**
     * Probability is a fraction from 0 to 1. It is scaled to a percentage and rounded half up, and
     * values that round to 20 or less are hidden: 0.2 gives "" while 0.205 rounds to 21 and gives
     * "21%".
     */
    fun precipitationProbability(probability: Double?): String {
        if (probability != null) {
            val probabilityPercentage: Int = (probability * 100).roundToInt()
            return if (probabilityPercentage <= 20) {
                ""
            } else {
                "$probabilityPercentage%"
            }
        } else {
            return EMPTY
        }
    }

    fun shouldShowPrecipitationProbability(probability: Double?): Boolean {
        // The 20.5 cutoff matches the rounding in precipitationProbability, because 20.5 rounds to
        // 21, the first value shown. Keep the two thresholds in step.
        return probability != null && probability * 100 >= 20.5
    }

    /**
     * For US units millimetres become inches (× 0.03937007874) before being formatted to two
     * decimals, so 2.0 becomes about 0.079. The null case still appends the unit.
     */
    fun precipitationIntensity(intensity: Double?, userUnits: Units): String {
        if (intensity != null) {
            return DecimalFormatter.format(
                (if (userUnits == Units.US) {
                    intensity * 0.03937007874
                } else {
                    intensity
                }),
                2,
            ) + userUnits.precipitationUnits
        } else {
            return DASH + userUnits.precipitationUnits
        }
    }

    /**
     * Rounds to whole hectopascals through DecimalFormatter. Null keeps the unit, as "- hPa".
     */
    fun pressure(pressure: Double?): String {
        if (pressure != null) {
            return DecimalFormatter.format(pressure, 0) + " hPa"
        } else {
            return "- " + "hPa"
        }
    }

    /**
     * Null becomes 0.0 and falls into the first band, so the non-null assertions in the later
     * bands only run on non-null values. Ranges are closed and are tested in order, so a shared
     * boundary belongs to the lower band: 0.2 lands in 0.1..0.2 at distance 1.0, which is exactly
     * rainLevel2. For example, 0.15 gives a relative distance of 0.5, halfway between rainLevel1
     * and rainLevel2. Anything above 10.0 is solid rainLevel13.
     */
    fun rainIntensityColor(context: Context, rainIntensity: Double?): Int {
        return when (rainIntensity ?: 0.0) {
            in Double.NEGATIVE_INFINITY..0.1 -> ContextCompat.getColor(context, ColorResources.rainLevel1)
            in 0.1..0.2 -> intermediateColor(
                colorStart = ContextCompat.getColor(context, ColorResources.rainLevel1),
                colorEnd = ContextCompat.getColor(context, ColorResources.rainLevel2),
                relativeDistance = relativeDistance(0.1f, 0.2f, rainIntensity!!.toFloat())
            )
            in 0.2..0.4 -> intermediateColor(
                colorStart = ContextCompat.getColor(context, ColorResources.rainLevel2),
                colorEnd = ContextCompat.getColor(context, ColorResources.rainLevel3),
                relativeDistance = relativeDistance(0.2f, 0.4f, rainIntensity!!.toFloat())
            )
            in 0.4..0.7 -> intermediateColor(
                colorStart = ContextCompat.getColor(context, ColorResources.rainLevel3),
                colorEnd = ContextCompat.getColor(context, ColorResources.rainLevel4),
                relativeDistance = relativeDistance(0.4f, 0.7f, rainIntensity!!.toFloat())
            )
            in 0.7..1.0 -> intermediateColor(
                colorStart = ContextCompat.getColor(context, ColorResources.rainLevel4),
                colorEnd = ContextCompat.getColor(context, ColorResources.rainLevel5),
                relativeDistance = relativeDistance(0.7f, 1.0f, rainIntensity!!.toFloat())
            )
            in 1.0..1.5 -> intermediateColor(
                colorStart = ContextCompat.getColor(context, ColorResources.rainLevel5),
                colorEnd = ContextCompat.getColor(context, ColorResources.rainLevel6),
                relativeDistance = relativeDistance(1.0f, 1.5f, rainIntensity!!.toFloat())
            )
            in 1.5..2.0 -> intermediateColor(
                colorStart = ContextCompat.getColor(context, ColorResources.rainLevel6),
                colorEnd = ContextCompat.getColor(context, ColorResources.rainLevel7),
                relativeDistance = relativeDistance(1.5f, 2.0f, rainIntensity!!.toFloat())
            )
            in 2.0..2.5 -> intermediateColor(
                colorStart = ContextCompat.getColor(context, ColorResources.rainLevel7),
                colorEnd = ContextCompat.getColor(context, ColorResources.rainLevel8),
                relativeDistance = relativeDistance(2.0f, 2.5f, rainIntensity!!.toFloat())
            )
            in 2.5..3.5 -> intermediateColor(
                colorStart = ContextCompat.getColor(context, ColorResources.rainLevel8),
                colorEnd = ContextCompat.getColor(context, ColorResources.rainLevel9),
                relativeDistance = relativeDistance(2.5f, 3.5f, rainIntensity!!.toFloat())
            )
            in 3.5..5.0 -> intermediateColor(
                colorStart = ContextCompat.getColor(context, ColorResources.rainLevel9),
                colorEnd = ContextCompat.getColor(context, ColorResources.rainLevel10),
                relativeDistance = relativeDistance(3.5f, 5.0f, rainIntensity!!.toFloat())
            )
            in 5.0..7.0 -> intermediateColor(
                colorStart = ContextCompat.getColor(context, ColorResources.rainLevel10),
                colorEnd = ContextCompat.getColor(context, ColorResources.rainLevel11),
                relativeDistance = relativeDistance(5.0f, 7.0f, rainIntensity!!.toFloat())
            )
            in 7.0..10.0 -> intermediateColor(
                colorStart = ContextCompat.getColor(context, ColorResources.rainLevel11),
                colorEnd = ContextCompat.getColor(context, ColorResources.rainLevel12),
                relativeDistance = relativeDistance(7.0f, 10.0f, rainIntensity!!.toFloat())
            )
            else -> ContextCompat.getColor(context, ColorResources.rainLevel13)
        }
    }

    /**
     * Applies the thresholds directly to temp with no unit conversion. Bands are tested from hot
     * to cold, so 35.0 is already extreme hot, and 28.0 matches 28..35 at distance 0, which gives
     * plain temperatureHot. For example, 24.0 gives a distance of 0.5 between temperatureMild and
     * temperatureHot. Below -5 the color is flat temperatureCold.
     */
    fun tempColorInt(context: Context, temp: Double?): Int {
        return when (temp ?: 0.0) {
            in 35.0..Double.POSITIVE_INFINITY -> { // Town on fire -> Super hot!
                ContextCompat.getColor(context, ColorResources.temperatureExtremeHot)
            }
            in 28.0..35.0 -> {
                intermediateColor(
                    colorStart = ContextCompat.getColor(context, ColorResources.temperatureHot),
                    colorEnd = ContextCompat.getColor(context, ColorResources.temperatureVeryHot),
                    relativeDistance = relativeDistance(28f, 35f, temp!!.toFloat())
                )
            } // Midsummer
            in 20.0..28.0 -> {
                intermediateColor(
                    colorStart = ContextCompat.getColor(context, ColorResources.temperatureMild),
                    colorEnd = ContextCompat.getColor(context, ColorResources.temperatureHot),
                    relativeDistance = relativeDistance(20f, 28f, temp!!.toFloat())
                )
            } // Summer
            in 10.0..20.0 -> {
                intermediateColor(
                    colorStart = ContextCompat.getColor(context, ColorResources.temperatureCool),
                    colorEnd = ContextCompat.getColor(context, ColorResources.temperatureMild),
                    relativeDistance = relativeDistance(10f, 20f, temp!!.toFloat())
                )
            } // Spring
            in -5.0..10.0 -> {
                intermediateColor(
                    colorStart = ContextCompat.getColor(context, ColorResources.temperatureCold),
                    colorEnd = ContextCompat.getColor(context, ColorResources.temperatureCool),
                    relativeDistance = relativeDistance(-5f, 10f, temp!!.toFloat())
                )
            } // Winter
            else -> { // Mer a l'horitzó -> Super cold!
                ContextCompat.getColor(context, ColorResources.temperatureCold)
            }
        }
    }

    /**
     * Returns a color resource id rather than a color, with no blending. Each band returns the
     * upper color of the matching band in tempColorInt.
     */
    fun tempColorIntResource(temp: Double?, units: Units): Int {
        val degreesCelsius: Double = when (units.temperatureUnit) {
            TemperatureUnit.Celsius -> temp ?: 0.0
            // Converts Fahrenheit to Celsius so the same thresholds apply: 86°F becomes (86 - 32)
            // / 1.8 = 30, which is temperatureVeryHot. A null Fahrenheit value is treated as 32°F,
            // which is 0°C, just as a null Celsius value is treated as 0.
            TemperatureUnit.Fahrenheit -> ((temp ?: 32.0) - 32.0) / 1.8
        }
        return when (degreesCelsius) {
            in 35.0..Double.POSITIVE_INFINITY -> { // Town on fire -> Super hot!
                ColorResources.temperatureExtremeHot
            }
            in 28.0..35.0 -> {
                ColorResources.temperatureVeryHot
            } // Midsummer
            in 20.0..28.0 -> {
                ColorResources.temperatureHot
            } // Summer
            in 10.0..20.0 -> {
                ColorResources.temperatureMild
            } // Spring
            in -5.0..10.0 -> {
                ColorResources.temperatureCool
            } // Winter
            else -> { // Mer a l'horitzó -> Super cold!
                ColorResources.temperatureCold
            }
        }
    }

    /**
     * Instant-based twin of the seconds-based toWallClockTime below, with the same unit-dependent
     * pattern.
     */
    fun toWallClockTime(instant: Instant, timeZoneId: ZoneId, userUnits: Units): String {
        val dateTime: LocalDateTime = LocalDateTime.ofInstant(instant, timeZoneId)
        return DateTimeFormatter.ofPattern(
            when (userUnits) {
                Units.CA,
                Units.SI,
                Units.UK -> "H:mm"
                // "h:mm" is a 12-hour clock with no am/pm marker, so 13:05 prints as "1:05".
                Units.US -> "h:mm"
            }
        ).format(dateTime)
    }

    /**
     * Treats temp as Celsius and converts it only for Fahrenheit users. For example, 21.6 gives
     * "22°", or 21.6 × 1.8 + 32 = 70.88, which rounds to "71°".
     */
    fun tempFormatter(temp: Double?, userUnits: Units): String {
        if (temp != null) {
            return when (userUnits.temperatureUnit) {
                TemperatureUnit.Celsius -> "${temp.roundToInt()}°"
                TemperatureUnit.Fahrenheit -> {
                    "${degreesToFahrenheit(temp).roundToInt()}°"
                }
            }
        } else {
            return "-°"
        }
    }

    /**
     * Always uses the 24-hour "H:mm" pattern, whatever the user's units. Null gives "--:--".
     */
    fun time(seconds: Long?, timeZone: String): String {
        if (seconds == null) return "--:--"
        val dateTime: LocalDateTime = Instant.ofEpochSecond(seconds)
            .atZone(ZoneId.of(timeZone)).toLocalDateTime()
        return DateTimeFormatter.ofPattern("H:mm").format(dateTime)
    }

    /**
     * Same formatting as the Instant overload, but it starts from nullable epoch seconds and a
     * zone-id string, and null gives "--:--".
     */
    fun toWallClockTime(seconds: Long?, timeZone: String, userUnits: Units): String {
        if (seconds == null) return "--:--"
        val dateTime: LocalDateTime = Instant.ofEpochSecond(seconds)
            .atZone(ZoneId.of(timeZone)).toLocalDateTime()
        val localDateTime = DateTimeFormatter.ofPattern(
            when (userUnits) {
                Units.CA,
                Units.SI,
                Units.UK -> "H:mm"
                Units.US -> "h:mm"
            }
        ).format(dateTime)
        return localDateTime
    }

    /**
     * Sectors are 45° wide and centered on each compass point. Values below 22.5 and from above
     * 337.5 up to 360 are "N", and exactly 22.5 already counts as "NE". For example, 200 gives "S
     * (200°)". Negative values are "N" and values above 360 are "??".
     */
    fun windBearing(windBearing: Double?): String {
        if (windBearing != null) {
            val compassDirections: String = when {
                windBearing < 22.5 -> "N"
                windBearing <= 67.5 -> "NE"
                windBearing <= 112.5 -> "E"
                windBearing <= 157.5 -> "SE"
                windBearing <= 202.5 -> "S"
                windBearing <= 247.5 -> "SW"
                windBearing <= 292.5 -> "W"
                windBearing <= 337.5 -> "NW"
                windBearing <= 360.0 -> "N"
                else -> "??"
            }
            return compassDirections + " (" + DecimalFormatter.format(windBearing, 0) + "°)"
        } else {
            return DASH + "°"
        }
    }

    fun windSpeedFormatter(windSpeed: Double?, userUnits: Units): String {
        return if (windSpeed != null) {
            // The multipliers are the usual metres-per-second conversions: 3.6 gives km/h for CA,
            // 1.0 keeps m/s for SI, and 2.24 gives mph for UK and US.
            val conversionMultiplier: Float = when (userUnits) {
                Units.CA -> 3.6f
                Units.SI -> 1.0f
                Units.UK,
                Units.US -> 2.24f
            }
            // The Beaufort number always comes from the raw value, whatever the units. For
            // example, 5.0 for a UK user shows about 11.2 plus the UK wind unit and "(B3)",
            // because 5 × 3.6 = 18 km/h.
            DecimalFormatter.format(windSpeed * conversionMultiplier, 2) + " " +
                    "${userUnits.windUnits} (B${beaufortScale(windSpeed)})"
        } else {
            "- ${userUnits.windUnits}"
        }
    }

    /**
     * Converts to km/h and returns the first band whose exclusive upper limit is above the value.
     * For example, 10.0 gives 36 km/h, which is force 5, and anything from 117 km/h up is force
     * 12.
     */
    private fun beaufortScale(windSpeed: Double): Int {
        val kmh: Double = windSpeed * 3.6f
        return when {
            kmh < 2.0 -> 0
            kmh < 6.0 -> 1
            kmh < 12.0 -> 2
            kmh < 20.0 -> 3
            kmh < 29.0 -> 4
            kmh < 39.0 -> 5
            kmh < 50.0 -> 6
            kmh < 62.0 -> 7
            kmh < 75.0 -> 8
            kmh < 89.0 -> 9
            kmh < 103.0 -> 10
            kmh < 117.0 -> 11
            else -> 12
        }
    }


    /**
     * Blends each RGB channel linearly and truncates toward zero. Halfway between red 0 and red
     * 255 gives 127. Color.rgb returns an opaque color, so any alpha in the inputs is dropped.
     */
    private fun intermediateColor(colorStart: Int, colorEnd: Int, relativeDistance: Float): Int {
        return Color.rgb(
            (Color.red(colorStart) + (Color.red(colorEnd) - Color.red(colorStart)) * relativeDistance).toInt(),
            (Color.green(colorStart) + (Color.green(colorEnd) - Color.green(colorStart)) * relativeDistance).toInt(),
            (Color.blue(colorStart) + (Color.blue(colorEnd) - Color.blue(colorStart)) * relativeDistance).toInt()
        )
    }

    /**
     * Gives the position of value within the band as a fraction from 0 at the low end to 1 at the
     * high end: 0.15 in 0.1..0.2 gives 0.5. The callers always pass two different references, so
     * the divisor is never zero.
     */
    private fun relativeDistance(lowReference: Float, highReference: Float, value: Float): Float {
        return (value - lowReference) / (highReference - lowReference)
    }

    /**
     * Celsius to Fahrenheit conversion: 20 gives 68.
     */
    fun degreesToFahrenheit(degrees: Double): Double {
        return (degrees * 1.8) + 32.0
    }
}
