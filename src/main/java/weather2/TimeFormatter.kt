/*
 * Converts UTC date-times into a named time zone, either to format the local 24-hour time or to
 * find noon on that local day.
 */
package weather2

import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object TimeFormatter {
    fun formatTime(
        dateUtc: ZonedDateTime,
        timeZone: String,
    ): String {
        return dateUtc
            .withZoneSameInstant(ZoneId.of(timeZone))
            .toLocalDateTime()
            .format(DateTimeFormatter.ofPattern("HH:mm"))
    }

    /**
     * Noon is taken on the local date and then expressed in UTC. For example, 23:00 UTC in
     * Asia/Tokyo falls on the next local day, so the result is 03:00 UTC that day.
     */
    fun toUtcNoon(
        dateUtc: ZonedDateTime,
        timeZoneId: String,
    ): ZonedDateTime {
        val zoneId = ZoneId.of(timeZoneId)
        return dateUtc.withZoneSameInstant(zoneId)
            .withHour(12)
            .withMinute(0)
            .withSecond(0)
            .withZoneSameInstant(ZoneId.of("UTC"))
    }
}
