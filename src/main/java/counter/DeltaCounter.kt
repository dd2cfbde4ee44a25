/*
 * Holds a mutable count that add raises by each delta, wrapping on Int overflow.
 */
package counter

data class DeltaCounter(
    var count: Int = 0
) {
    fun add(that: Int) {
        this.count += that
    }
}
