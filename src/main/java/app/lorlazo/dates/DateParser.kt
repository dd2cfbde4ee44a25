package app.lorlazo.dates

import app.transit.data.TimeProvider
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * Dates of the rail timetable screens. Trip dates travel as "yyyyMMdd" strings.
 */
object DateParser {
    private const val TRIP_DATE_PATTERN = "yyyyMMdd"

    /** Days ahead, after today, that can be picked for a timetable search. */
    private const val DAYS_AHEAD = 30

    /** Parses text in the given Joda pattern, in the default time zone. */
    fun parse(text: String, pattern: String): DateTime = DateTimeFormat.forPattern(pattern).parseDateTime(text)

    /** From now to the same time DAYS_AHEAD days later. */
    fun getDateRange(timeProvider: TimeProvider): Pair<DateTime, DateTime> {
        val now = timeProvider.getNow()
        return Pair(now, now.plusDays(DAYS_AHEAD))
    }

    /** A date picker selection (UTC midnight in milliseconds) as "yyyyMMdd". */
    fun formatDate(utcMillis: Long): String =
        DateTimeFormat.forPattern(TRIP_DATE_PATTERN).withZone(DateTimeZone.UTC).print(utcMillis)

    /** Today as "yyyyMMdd". */
    fun getCurrentDate(timeProvider: TimeProvider): String =
        DateTimeFormat.forPattern(TRIP_DATE_PATTERN).print(timeProvider.getNow())
}
