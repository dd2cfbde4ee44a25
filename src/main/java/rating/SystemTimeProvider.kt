/*
 * Supplies the system clock's current instant wherever a Clock is needed.
 */
package rating

import timing.Clock
import java.time.Instant

class SystemTimeProvider : Clock {
    override fun now(): Instant = Instant.now()
}
