/*
 * Contract for components that can be started, stopped and asked whether they are running.
 */
package weather

interface Lifecycle {
    fun start()

    fun isRunning(): Boolean

    fun stop()
}
