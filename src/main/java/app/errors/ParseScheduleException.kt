/*
 * Exception type with no extra state beyond its message string.
 */
package app.errors

class ParseScheduleException(msg: String) : Exception(msg)
