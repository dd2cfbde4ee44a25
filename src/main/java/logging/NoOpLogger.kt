/*
 * Logger with threshold NONE whose write discards every message.
 */
package logging

class NoOpLogger : Logger(LogLevel2.NONE) {
    override fun write(level: LogLevel2, msg: String) {
        // No-op
    }
}
