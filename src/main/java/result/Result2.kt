package result

/**
 * A value that represents either success ([Ok]) or failure ([Err]).
 */
sealed class Result2<out V, out E> {
    /**
     * An empty companion lets extension functions be declared on Result2 itself.
     */
    companion object
}
