package favorites.firestore

/** Tiny [Eb.g_2] wrapper that delegates to a single lambda. */
class Function1Adapter(private val fn: (Any?) -> Any?) : Eb.g_2 {
    /**
     * The input goes to fn unchanged, and fn's result, null included, is returned as is.
     */
    override fun apply(t: Any?): Any? = fn(t)
}
