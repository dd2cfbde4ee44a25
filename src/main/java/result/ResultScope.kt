package result

/**
 * A scope in which some code returning a [Result2] can be executed.
 */
public interface ResultScope<in E> {
    /**
     * Call this method on a [Result2] to extract the success value, or bail out of the scope
     * if it is an [Err].
     *
     * @param V success result type.
     * @param E failure result type.
     *
     * @return If a success result is passed, the success value is returned.
     */
    @Throws(SilentError::class)
    public fun <V> Result2<V, E>.getOrThrow(): V

    /** The same as [getOrThrow]. */
    public fun <V> Result2<V, E>.bind(): V = getOrThrow()
}
