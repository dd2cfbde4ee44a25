/*
 * Computes sun and moon data for a date and place by running AstronomicalCalculator several times
 * and packing the readings into SunAndMoonData. Day events such as rises, sets, transits and
 * twilight times come from runs at the instant TimeFormatter.toUtcNoon derives from dateUtc and
 * timeZoneId. Live positions and moon phase come from a run at dateUtc itself. Each call builds
 * fresh calculators and keeps no state between calls.
 */
package weather

import astronomy.AstronomicalCalculator
import com.torravel.weather.domain.entities.SunAndMoonData
import java.time.ZonedDateTime
import weather2.TimeFormatter
import weather2.toDegrees
import weather2.toRadians

class SunAndMoonCalculator : SunAndMoonProvider {
    /**
     * Builds and runs one calculator for an instant. The calculator takes longitude before
     * latitude, both in radians, and setTwilight is applied before calculate so the results read
     * afterwards use the chosen twilight level.
     */
    private fun createCalculation(
        dateUtc: ZonedDateTime,
        lat: Double,
        lng: Double,
        twilight: AstronomicalCalculator.Twilight = AstronomicalCalculator.Twilight.HORIZON_34arcmin,
    ): AstronomicalCalculator {
        return AstronomicalCalculator(
            dateUtc.year,
            dateUtc.monthValue,
            dateUtc.dayOfMonth,
            dateUtc.hour,
            dateUtc.minute,
            dateUtc.second,
            lng.toRadians(),
            lat.toRadians(),
        ).apply {
            setTwilight(twilight)
            calculate()
        }
    }

    /**
     * Delegates straight to compute, so both entry points give the same result.
     */
    override fun getSunAndMoonData(
        dateUtc: ZonedDateTime,
        lat: Double,
        lng: Double,
        timeZoneId: String,
    ): SunAndMoonData {
        return compute(
            dateUtc,
            lat,
            lng,
            timeZoneId,
        )
    }

    fun compute(
        dateUtc: ZonedDateTime,
        lat: Double,
        lng: Double,
        timeZoneId: String,
    ): SunAndMoonData {
        val dateUtcNoon: ZonedDateTime = TimeFormatter.toUtcNoon(
            dateUtc,
            timeZoneId,
        )

        // Four runs share the noon instant and differ only in twilight: the default horizon level
        // gives plain sunrise and sunset, the others give civil, nautical and astronomical times.
        val acUtcNoon = createCalculation(
            dateUtcNoon,
            lat,
            lng,
        )
        val acUtcNoonCivil = createCalculation(
            dateUtcNoon,
            lat,
            lng,
            AstronomicalCalculator.Twilight.TWILIGHT_CIVIL,
        )
        val acUtcNoonNautical = createCalculation(
            dateUtcNoon,
            lat,
            lng,
            AstronomicalCalculator.Twilight.TWILIGHT_NAUTICAL,
        )
        val acUtcNoonAstro = createCalculation(
            dateUtcNoon,
            lat,
            lng,
            AstronomicalCalculator.Twilight.TWILIGHT_ASTRONOMICAL,
        )
        // Run at the requested instant, used for the current sun and moon azimuth, elevation,
        // phase and rotation.
        val acNow = createCalculation(
            dateUtc,
            lat,
            lng,
        )
        // Re-run at the moonrise instant found by the noon run, so its moonAzimuth is the moon's
        // bearing as it rises; the next run does the same at moonset.
        val acSunrise = createCalculation(
            AstronomicalCalculator.getUtcDateTime(acUtcNoon.moonRise),
            lat,
            lng,
        )
        val acSunSet = createCalculation(
            AstronomicalCalculator.getUtcDateTime(acUtcNoon.moonSet),
            lat,
            lng,
        )
        // Arguments are positional and must follow the SunAndMoonData constructor order. Angles
        // are converted to degrees here, sunDistance is passed as returned, and moonDistance is
        // multiplied by 1.49597870691e8.
        return SunAndMoonData(
            dateUtc,
            AstronomicalCalculator.getUtcDateTime(acUtcNoon.sunRise),
            AstronomicalCalculator.getUtcDateTime(acUtcNoon.sunSet),
            acNow.sunAzimuth.toDegrees(),
            acNow.sunElevation.toDegrees(),
            AstronomicalCalculator.getUtcDateTime(acUtcNoon.sunTransit),
            acUtcNoon.sunTransitElevation.toDegrees(),
            acUtcNoon.sunDistance,
            AstronomicalCalculator.getUtcDateTime(acUtcNoon.moonRise),
            AstronomicalCalculator.getUtcDateTime(acUtcNoon.moonSet),
            1.49597870691e8 * acUtcNoon.moonDistance,
            acNow.moonPhase,
            acNow.moonRotation,
            acNow.moonAzimuth.toDegrees(),
            acNow.moonElevation.toDegrees(),
            acSunrise.moonAzimuth.toDegrees(),
            acSunSet.moonAzimuth.toDegrees(),
            AstronomicalCalculator.getUtcDateTime(acUtcNoon.moonTransit),
            acUtcNoon.moonTransitElevation.toDegrees(),

            // Civil, nautical and astronomical twilight: rise and set times
            AstronomicalCalculator.getUtcDateTime(acUtcNoonCivil.sunRise),
            AstronomicalCalculator.getUtcDateTime(acUtcNoonCivil.sunSet),
            AstronomicalCalculator.getUtcDateTime(acUtcNoonNautical.sunRise),
            AstronomicalCalculator.getUtcDateTime(acUtcNoonNautical.sunSet),
            AstronomicalCalculator.getUtcDateTime(acUtcNoonAstro.sunRise),
            AstronomicalCalculator.getUtcDateTime(acUtcNoonAstro.sunSet),
        )
    }
}
