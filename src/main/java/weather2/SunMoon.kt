/*
 * Places the sun and moon within their rise-to-set windows. Progress is the fraction of a window
 * elapsed at utcDateTime, and the position functions map that fraction to normalized x/y.
 */
package weather2

import com.torravel.weather.domain.entities.SunAndMoonData
import java.time.Duration
import java.time.ZonedDateTime
import kotlin.math.cos
import kotlin.math.sin

/**
 * Whole minutes since sunrise divided by minutes from rise to set. Rise 06:00, set 18:00 and now
 * 12:00 give 360/720 = 0.5; the result is negative before sunrise and above 1 after sunset.
 */
fun SunAndMoonData.sunProgress(): Double {
    return Duration
        .between(sunRiseUtcDate.toLocalDateTime(), sunSetUtcDate.toLocalDateTime()).toMinutes()
        .toDouble()
        .let {
            Duration
                .between(sunRiseUtcDate.toLocalDateTime(), utcDateTime.toLocalDateTime())
                .toMinutes()
                .toDouble() / it
        }
}

// Maps the elapsed fraction onto normalized x/y coordinates along the arc.
private fun positionFromElapsed(elapsedAngle: Double): Pair<Double, Double> {
    // An elapsedAngle of 0.5 gives 58 + 32 = 90 degrees, so x = 131/262 = 0.5 and y = (73 - 73)/73
    // = 0.
    val safeAngle = elapsedAngle * 116 + 64 / 2.0
    val xNormal = ((262.0 / 2) - (cos(Math.toRadians(safeAngle)) * 154.0)) / 262.0
    val yNormal = ((73 - (sin(Math.toRadians(safeAngle)) * 154 - 81))) / 73

    return Pair(xNormal, yNormal)
}

fun SunAndMoonData.moonPosition() = positionFromElapsed(moonProgress())

fun SunAndMoonData.sunPosition() = positionFromElapsed(sunProgress())

/**
 * Both bounds are exclusive, so the exact rise or set instant counts as not up.
 */
fun SunAndMoonData.isMoonUp(dateUtc: ZonedDateTime): Boolean =
    dateUtc.isAfter(moonRiseUtcDate) && dateUtc.isBefore(moonSetUtcDate)

fun SunAndMoonData.isSunUp(dateUtc: ZonedDateTime): Boolean =
    dateUtc.isAfter(sunRiseUtcDate) && dateUtc.isBefore(sunSetUtcDate)

fun SunAndMoonData.moonProgress(): Double =
    Duration
        .between(moonRiseUtcDate.toLocalDateTime(), moonSetUtcDate.toLocalDateTime()).toMinutes()
        .toDouble()
        .let {
            Duration
                .between(moonRiseUtcDate.toLocalDateTime(), utcDateTime.toLocalDateTime())
                .toMinutes()
                .toDouble() / it
        }
