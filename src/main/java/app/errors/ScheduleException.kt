/*
 * Plain exception type whose only content is the given message.
 */
package app.errors

class ScheduleException(msg: String) : Exception(msg)
