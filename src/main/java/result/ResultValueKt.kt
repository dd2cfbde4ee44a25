package result

/**
 * Returns the encapsulated value if this instance represents success ([Ok]) or `null`
 * if it is failure ([Err]).
 */
public inline fun <V : Any, E : Any> Result2<V, E>.getOrNull(): V? = when (this) {
    is Ok -> value
    is Err -> null
}
