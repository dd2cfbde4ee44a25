package result

/**
 * A class that implements [ResultScope].
 */
@PublishedApi
internal class ResultBuilder<E> : ResultScope<E> {

    /**
     * The error we encountered if we bailed out early.
     */
    lateinit var error: Err<E>

    @Throws(SilentError::class)
    override fun <V> Result2<V, E>.getOrThrow(): V {
        when (val result = this) {
            is Ok -> return result.value
            // Early bail out
            is Err -> {
                // Stored before throwing so whoever catches SilentError can read the failure;
                // reading error before any Err throws.
                this@ResultBuilder.error = result
                throw SilentError
            }
        }
    }
}
