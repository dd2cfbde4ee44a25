package result

/**
 * An instance of Exception that is thrown in order to bail out of [ResultScope].
 */
object SilentError : Exception() {
    /**
     * Returning this skips walking the stack; one shared instance has no meaningful trace.
     */
    override fun fillInStackTrace(): Throwable {
        // Don't spend time filling in the stack trace.
        return this
    }
}
