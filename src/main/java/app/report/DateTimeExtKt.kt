/*
 * Formats a Joda DateTime with a DateTimeFormat pattern string.
 */
package app.report

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

fun DateTime.formatDateTime(pattern: String): String = DateTimeFormat.forPattern(pattern).print(this)
