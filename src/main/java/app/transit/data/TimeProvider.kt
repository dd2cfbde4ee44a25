package app.transit.data

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import org.joda.time.DateTime

/**
 * The current time, as java.time and Joda values.
 */
interface TimeProvider {

    fun systemZone(): ZoneId

    fun currentInstant(): Instant

    fun getNow(): DateTime

    fun nowIn(zoneId: ZoneId): ZonedDateTime

    fun nowInZone(zoneId: String): ZonedDateTime

    fun nowUtc(): DateTime
}
