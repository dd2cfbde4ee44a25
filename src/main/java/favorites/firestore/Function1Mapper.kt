/*
 * Adapts a lambda to RxJava's Function; apply just calls it.
 */
package favorites.firestore

/** Same as [Function1Adapter]. */
class Function1Mapper(private val fn: (Any?) -> Any?) : io.reactivex.functions.Function<Any?, Any?> {
    override fun apply(t: Any): Any? = fn(t)
}
