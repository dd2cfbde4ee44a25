/*
 * Single-method source of the current instant, so a lambda can implement it.
 */
package timing

import java.time.Instant

fun interface Clock {
    fun now(): Instant
}
