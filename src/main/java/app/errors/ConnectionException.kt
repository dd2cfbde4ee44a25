/*
 * Plain exception type that carries only a message string.
 */
package app.errors

class ConnectionException(msg: String) : Exception(msg)
