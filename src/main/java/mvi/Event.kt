/*
 * Wraps a value so that getContent returns it once and then null on every later call.
 */
package mvi

open class Event<out T>(private val content: T) {

    private var handled = false

    fun getContent(): T? {
        return if (handled) {
            null
        } else {
            handled = true
            content
        }
    }

}
