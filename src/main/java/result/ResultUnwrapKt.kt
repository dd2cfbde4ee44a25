package result

/**
 * Unwraps value of a [Result2] if it is [Ok] or throws [UnwrapException] if it is [Err].
 *
 * @param V success result type.
 * @param E failure result type.
 *
 * @return the success value.
 * @throws UnwrapException if the result is [Err].
 */
public fun <V, E> Result2<V, E>.unwrap(): V = when (this) {
    is Ok -> value
    is Err -> throw UnwrapException("called Result.unwrap on an Err value $error")
}
