/*
 * Deprecated exception type carrying only a message string, with an empty deprecation note.
 */
package app.errors

@Deprecated("")
class LegacyScheduleException(msg: String) : Exception(msg)
