/*
 * Singleton that forwards log calls to one EventLogger; setEventLogger must run first, since
 * reading the unset lateinit field throws.
 */
package app.analytics

object Analytics {
    private lateinit var eventLogger: EventLogger

    fun log(eventName: String) {
        eventLogger.log(eventName)
    }

    fun logTagged(eventName: String, eventExtraTag: String?) {
        // A null tag logs the bare name, while the tag "x" on "open" logs "open_x".
        eventLogger.log("$eventName" + (eventExtraTag?.let { "_$it" } ?: ""))
    }

    fun logEventParam(eventName: String, eventParam: String) {
        eventLogger.logEventParam(eventName, eventParam)
    }

    fun setEventLogger(eventLogger: EventLogger) {
        this.eventLogger = eventLogger
    }
}
