/*
 * Source of SunAndMoonData for an instant, coordinates and time zone id; SunAndMoonCalculator
 * implements it.
 */
package weather

import com.torravel.weather.domain.entities.SunAndMoonData
import java.time.ZonedDateTime

interface SunAndMoonProvider {
    fun getSunAndMoonData(
        dateUtc: ZonedDateTime,
        lat: Double,
        lng: Double,
        timeZoneId: String
    ): SunAndMoonData
}
