/*
 * The sink that Analytics forwards plain and parameterised event names to.
 */
package app.analytics

interface EventLogger {
    fun log(eventName: String)
    fun logEventParam(eventName: String, eventParam: String)
}
