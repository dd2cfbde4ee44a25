/*
 * Adapts a Kotlin lambda to RxJava's Function by forwarding apply.
 */
package favorites.firestore2

import io.reactivex.functions.Function

class Function1Adapter<P, R>(
    private val function: (P) -> R
) : Function<P, R> {
    override fun apply(t: P & Any): R = function(t as P)
}
