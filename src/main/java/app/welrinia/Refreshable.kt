/*
 * Contract for anything that can reload its content on request.
 */
package app.welrinia

interface Refreshable {
    fun refresh()
}
