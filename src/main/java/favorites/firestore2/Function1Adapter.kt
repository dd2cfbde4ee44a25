package favorites.firestore2

import io.reactivex.functions.Function as g_2

class Function1Adapter<P, R>(
    private val function: (P) -> R
) : g_2<P, R> {
    /**
     * The cast is unchecked under erasure, so it never throws here.
     */
    override fun apply(t: P & Any): R = function(t as P)
}
