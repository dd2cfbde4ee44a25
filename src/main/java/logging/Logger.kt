/*
 * Instance loggers filter each message against a threshold level and pass only enabled ones to the
 * subclass's write. The companion object is a separate static facade that forwards to whichever
 * log.Logger is installed in output. It ignores the instance threshold.
 */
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
     * The lambda runs only after the level check passes, so building an expensive message costs
     * nothing for filtered levels.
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
     * Enums compare by declaration order. With threshold INFO, DEBUG is below it and is dropped,
     * while ERROR passes. With threshold NONE, the debug, info, warn and error helpers all write
     * nothing.
     */
    fun isEnabled(lvl: LogLevel2) = level <= lvl

    /**
     * Static facade that callers use as Logger.log(...); it writes to the log.Logger installed at
     * start, and drops messages while none is installed or that one is disabled.
     */
    companion object {
        /**
         * Volatile, so an output installed on one thread is seen by callers on other threads.
         */
        @Volatile
        var output: log.Logger? = null

        /**
         * Reads output once per call, so a concurrent reset to null between the check and the
         * forwarding call cannot cause a null dereference.
         */
        private fun enabled(): log.Logger? = output?.takeIf { it.isEnabled() }

        fun log(message: Any?) { enabled()?.debug(message.toString()) }
        fun log(tag: String, message: String) { enabled()?.debug(tag, message) }
        fun debug(message: String) { enabled()?.debug(message) }
        fun debug(tag: String, message: String) { enabled()?.debug(tag, message) }
        fun d(message: String) = debug(message)
        /**
         * The throwable is folded into the text through its toString, which prints "null" when
         * none is given.
         */
        fun d(tag: String, message: String, throwable: Throwable?) = debug(tag, "$message: $throwable")
        fun logDebug(message: String) = debug(message)
        /**
         * Forwards at debug level, not info, like most helpers in this facade.
         */
        fun info(message: String) = debug(message)
        fun append(message: String) = debug(message)
        fun breadCrumb(message: String) = debug(message)
        fun b(tag: String, msg: String) = debug(tag, msg)
        fun logWithTag(tag: String, message: String) = debug(tag, message)
        fun warn(message: String) { enabled()?.warn(message) }
        fun w(message: Any?) = warn(message.toString())
        fun error(message: Any?) { enabled()?.error(message.toString()) }
        fun error(message: String, throwable: Throwable?) { enabled()?.error(message, throwable) }
        fun e(message: String, throwable: Throwable?) = error(message, throwable)
        fun logError(message: String) = error(message)
        fun logException(message: String, throwable: Throwable?) = error(message, throwable)
        fun logI(message: String, throwable: Throwable?) = debug("$message: $throwable")
        fun logV(message: String) = debug(message)
    }
}
