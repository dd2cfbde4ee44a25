/*
 * Exception type that just passes its message to Exception.
 */
package app.errors

class StopNotFoundException(msg: String) : Exception(msg)
