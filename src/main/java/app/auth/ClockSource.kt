/*
 * Supplies the current time and the system time zone through TimeProvider, reading the system
 * clock again on every call. It returns java.time or Joda-Time values and keeps no state between
 * calls.
 */
package app.auth

import app.transit.data.TimeProvider
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class ClockSource : TimeProvider {

    override fun systemZone(): ZoneId = ZoneId.systemDefault()

    override fun currentInstant(): Instant = Instant.now()

    override fun getNow(): DateTime = DateTime()

    override fun nowIn(zoneId: ZoneId): ZonedDateTime =
        ZonedDateTime.ofInstant(Instant.now(), zoneId)

    override fun nowInZone(zoneId: String): ZonedDateTime =
        ZonedDateTime.ofInstant(Instant.now(), ZoneId.of(zoneId))

    override fun nowUtc(): DateTime = DateTime().withZone(DateTimeZone.UTC)

}
