package astronomy

import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/**
 * Low-precision sun and moon ephemeris (accuracy of a few arc minutes for the sun and about a
 * quarter of a degree for the moon, enough for rise, set and transit times to the minute or two).
 *
 * The constructor takes a UTC date and time and the observer's longitude and latitude in radians.
 * After [calculate], times (rise, set, transit) are Julian days in UTC, angles are radians and
 * distances astronomical units. Rise and set are the horizon crossings nearest to the given
 * instant within half a day either way (a day either way when there is none); where the body
 * never crosses the horizon they fall back to its transit.
 * [moonPhase] is the moon's age in days since new moon and [moonRotation] the same age as a
 * percentage of the lunation (0 new, 50 full).
 */
class AstronomicalCalculator(
    year: Int,
    month: Int,
    day: Int,
    hour: Int,
    minute: Int,
    second: Int,
    private val longitude: Double,
    private val latitude: Double,
) {
    /** Altitude of the body's centre at rise and set. */
    enum class Twilight(val sunAltitudeDegrees: Double) {
        /** Upper limb on the horizon, with 34' of refraction. */
        HORIZON_34arcmin(-0.8333),
        TWILIGHT_CIVIL(-6.0),
        TWILIGHT_NAUTICAL(-12.0),
        TWILIGHT_ASTRONOMICAL(-18.0),
    }

    private val jd: Double = toJulianDay(year, month, day, hour, minute, second)
    private var twilight = Twilight.HORIZON_34arcmin

    var sunRise = 0.0
    var sunSet = 0.0
    var sunTransit = 0.0
    var sunAzimuth = 0.0
    var sunElevation = 0.0
    var sunTransitElevation = 0.0
    var sunDistance = 0.0
    var moonRise = 0.0
    var moonSet = 0.0
    var moonTransit = 0.0
    var moonDistance = 0.0
    var moonPhase = 0.0
    var moonRotation = 0.0
    var moonAzimuth = 0.0
    var moonElevation = 0.0
    var moonTransitElevation = 0.0

    fun setTwilight(twilight: Twilight) {
        this.twilight = twilight
    }

    fun calculate() {
        val sun = sunPosition(jd)
        val sunHorizontal = horizontal(jd, sun)
        sunAzimuth = sunHorizontal.first
        sunElevation = sunHorizontal.second
        sunDistance = sun.distanceAu

        val moon = moonPosition(jd)
        val moonHorizontal = horizontal(jd, moon)
        moonAzimuth = moonHorizontal.first
        moonElevation = moonHorizontal.second
        moonDistance = moon.distanceAu

        val elongation = normalizeDegrees(Math.toDegrees(moon.eclipticLongitude - sun.eclipticLongitude))
        moonPhase = elongation / 360.0 * SYNODIC_MONTH_DAYS
        moonRotation = elongation / 360.0 * 100.0

        val sunAltitude = Math.toRadians(twilight.sunAltitudeDegrees)
        sunTransit = transit(::sunPosition)
        sunTransitElevation = horizontal(sunTransit, sunPosition(sunTransit)).second
        sunRise = crossing(::sunPosition, sunAltitude, rising = true) ?: sunTransit
        sunSet = crossing(::sunPosition, sunAltitude, rising = false) ?: sunTransit

        // The moon's centre is on the horizon at about +0.125°: parallax (57') lifts it more than
        // refraction (34') and the semidiameter (15.5') lower it.
        val moonAltitude = Math.toRadians(if (twilight == Twilight.HORIZON_34arcmin) 0.125 else twilight.sunAltitudeDegrees)
        moonTransit = transit(::moonPosition)
        moonTransitElevation = horizontal(moonTransit, moonPosition(moonTransit)).second
        moonRise = crossing(::moonPosition, moonAltitude, rising = true) ?: moonTransit
        moonSet = crossing(::moonPosition, moonAltitude, rising = false) ?: moonTransit
    }

    private class Equatorial(
        val rightAscension: Double,
        val declination: Double,
        val distanceAu: Double,
        val eclipticLongitude: Double,
    )

    private fun altitude(t: Double, body: (Double) -> Equatorial): Double = horizontal(t, body(t)).second

    /** Time of the highest altitude within half a day of the instant. */
    private fun transit(body: (Double) -> Equatorial): Double {
        var best = jd - 0.5
        var bestAltitude = -10.0
        var t = jd - 0.5
        while (t <= jd + 0.5) {
            val a = altitude(t, body)
            if (a > bestAltitude) {
                bestAltitude = a
                best = t
            }
            t += STEP_DAYS
        }
        // Golden-section refinement around the best step.
        var lo = best - STEP_DAYS
        var hi = best + STEP_DAYS
        repeat(30) {
            val m1 = hi - (hi - lo) / GOLDEN
            val m2 = lo + (hi - lo) / GOLDEN
            if (altitude(m1, body) < altitude(m2, body)) lo = m1 else hi = m2
        }
        return (lo + hi) / 2
    }

    /** The crossing of [h0] in the given direction nearest to the instant, or null. */
    private fun crossing(body: (Double) -> Equatorial, h0: Double, rising: Boolean): Double? {
        for (window in doubleArrayOf(0.5, 1.0)) {
            var best: Double? = null
            var t = jd - window
            var previous = altitude(t, body) - h0
            while (t < jd + window) {
                val next = t + STEP_DAYS
                val current = altitude(next, body) - h0
                val crosses = if (rising) previous < 0 && current >= 0 else previous >= 0 && current < 0
                if (crosses) {
                    var lo = t
                    var hi = next
                    repeat(30) {
                        val mid = (lo + hi) / 2
                        val above = altitude(mid, body) - h0 >= 0
                        if (above == rising) hi = mid else lo = mid
                    }
                    val found = (lo + hi) / 2
                    if (best == null || abs(found - jd) < abs(best - jd)) best = found
                }
                previous = current
                t = next
            }
            if (best != null) return best
        }
        return null
    }

    /** Azimuth (from north, eastwards) and altitude, both in radians. */
    private fun horizontal(t: Double, position: Equatorial): Pair<Double, Double> {
        val d = t - J2000
        val siderealDegrees = 280.46061837 + 360.98564736629 * d
        val hourAngle = Math.toRadians(siderealDegrees) + longitude - position.rightAscension
        val altitude = asin(
            sin(latitude) * sin(position.declination) +
                cos(latitude) * cos(position.declination) * cos(hourAngle)
        )
        val azimuth = atan2(
            sin(hourAngle),
            cos(hourAngle) * sin(latitude) - Math.tan(position.declination) * cos(latitude)
        ) + PI
        return normalizeRadians(azimuth) to altitude
    }

    private fun sunPosition(t: Double): Equatorial {
        val d = t - J2000
        val meanLongitude = Math.toRadians(280.460 + 0.9856474 * d)
        val meanAnomaly = Math.toRadians(357.528 + 0.9856003 * d)
        val longitude = meanLongitude + Math.toRadians(1.915 * sin(meanAnomaly) + 0.020 * sin(2 * meanAnomaly))
        val distance = 1.00014 - 0.01671 * cos(meanAnomaly) - 0.00014 * cos(2 * meanAnomaly)
        return toEquatorial(d, longitude, 0.0, distance)
    }

    private fun moonPosition(t: Double): Equatorial {
        val d = t - J2000
        val l = Math.toRadians(218.316 + 13.176396 * d) // mean longitude
        val m = Math.toRadians(134.963 + 13.064993 * d) // mean anomaly
        val f = Math.toRadians(93.272 + 13.229350 * d) // argument of latitude
        val e = Math.toRadians(297.850 + 12.190749 * d) // mean elongation
        val ms = Math.toRadians(357.528 + 0.9856003 * d) // sun's mean anomaly
        val longitude = l + Math.toRadians(
            6.289 * sin(m) + 1.274 * sin(2 * e - m) + 0.658 * sin(2 * e) + 0.214 * sin(2 * m) -
                0.186 * sin(ms) - 0.114 * sin(2 * f) - 0.059 * sin(2 * m - 2 * e) - 0.057 * sin(m - 2 * e + ms)
        )
        val latitude = Math.toRadians(
            5.128 * sin(f) + 0.281 * sin(m + f) + 0.278 * sin(m - f) + 0.173 * sin(2 * e - f)
        )
        val distanceKm = 385001.0 - 20905.0 * cos(m) - 3699.0 * cos(2 * e - m) - 2956.0 * cos(2 * e)
        return toEquatorial(d, longitude, latitude, distanceKm / AU_KM)
    }

    private fun toEquatorial(d: Double, longitude: Double, latitude: Double, distance: Double): Equatorial {
        val obliquity = Math.toRadians(23.439 - 0.0000004 * d)
        val rightAscension = atan2(
            sin(longitude) * cos(obliquity) - Math.tan(latitude) * sin(obliquity),
            cos(longitude)
        )
        val declination = asin(
            sin(latitude) * cos(obliquity) + cos(latitude) * sin(obliquity) * sin(longitude)
        )
        return Equatorial(rightAscension, declination, distance, normalizeRadians(longitude))
    }

    companion object {
        private const val J2000 = 2451545.0
        private const val STEP_DAYS = 10.0 / 1440.0
        private const val GOLDEN = 1.618033988749895
        private const val AU_KM = 1.49597870691e8
        private const val SYNODIC_MONTH_DAYS = 29.530588853

        /** The UTC date and time of a Julian day. */
        @JvmStatic
        fun getUtcDateTime(julianDay: Double): ZonedDateTime =
            Instant.ofEpochMilli(((julianDay - 2440587.5) * 86400000.0).toLong()).atZone(ZoneOffset.UTC)

        private fun toJulianDay(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): Double {
            val epochSeconds = ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC).toEpochSecond()
            return epochSeconds / 86400.0 + 2440587.5
        }

        private fun normalizeRadians(a: Double): Double = a - 2 * PI * floor(a / (2 * PI))

        private fun normalizeDegrees(a: Double): Double = a - 360.0 * floor(a / 360.0)
    }
}
