/*
 * Degree and radian conversions on Double; for example 180.0.toRadians() gives PI.
 */
package weather2

import kotlin.math.PI

fun Double.toRadians(): Double {
    return this * PI / 180.0
}

fun Double.toDegrees(): Double {
    return this * 180.0 / PI
}
