/*
 * Functional callback that receives the origin id, destination id and date for a schedule search.
 */
package transit.realtime

fun interface ScheduleSearchListener {
    fun onSearchRequested(originId: String, destinationId: String, date: String)
}
