/*
 * Exception type that carries a message and keeps the given exception as its cause.
 */
package app.errors

class WrappedScheduleException(msg: String, parent: Exception) : Exception(msg, parent)
