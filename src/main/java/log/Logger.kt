package log

/**
 * Output behind the static logging facade; the application installs one at start.
 */
interface Logger {
    fun isEnabled(): Boolean
    fun debug(message: String)
    fun debug(tag: String, message: String)
    fun error(message: String)
    fun error(message: String, throwable: Throwable?)
    fun error(tag: String, message: String, throwable: Throwable?)
    fun warn(message: String)
    fun reportToCrashlytics(throwable: Throwable?)
}
