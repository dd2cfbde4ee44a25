/*
 * Single-method suspending task, so a suspend lambda can implement it.
 */
package timing

fun interface SuspendTask {
    suspend fun run()
}
