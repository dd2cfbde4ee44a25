package favorites.firestore

/** Tiny [io.reactivex.functions.Function] wrapper that delegates to a single lambda. */
class Function1Adapter(private val fn: (Any?) -> Any?) : io.reactivex.functions.Function<Any?, Any?> {
    /**
     * The input goes to fn unchanged, and fn's result, null included, is returned as is.
     */
    override fun apply(t: Any): Any? = fn(t)
}
