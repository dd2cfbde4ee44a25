package logging

abstract class Logger constructor(private var level: LogLevel2) {

    /**
     * Writes a message whose level passed the check in [log] or [logLazy]
     */
    abstract fun write(level: LogLevel2, msg: String)

    fun log(lvl: LogLevel2, msg: String) {
        if (isEnabled(lvl)) {
            write(lvl, msg)
        }
    }

    /**
     * The lambda only runs when the level passes, so disabled messages are never built.
     */
    fun logLazy(lvl: LogLevel2, msg: () -> String) {
        if (isEnabled(lvl)) {
            write(lvl, msg())
        }
    }

    fun debug(msg: String) {
        log(LogLevel2.DEBUG, msg)
    }

    fun info(msg: String) {
        log(LogLevel2.INFO, msg)
    }

    fun warn(msg: String) {
        log(LogLevel2.WARNING, msg)
    }

    fun error(msg: String) {
        log(LogLevel2.ERROR, msg)
    }

    /**
     * Compares by declaration order, so a threshold of INFO passes WARNING and drops DEBUG.
     */
    fun isEnabled(lvl: LogLevel2) = level <= lvl
}
