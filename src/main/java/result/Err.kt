package result

/**
 * A [Result2] variant that represents failure.
 *
 * @param error error value.
 */
class Err<out E>(
    val error: E
) : Result2<Nothing, E>() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so an Err never equals an Ok holding an equal value.
        if (javaClass != other?.javaClass) return false
        other as Err<*>
        return error == other.error
    }

    /**
     * A null error hashes to 0, consistent with two null errors being equal.
     */
    override fun hashCode(): Int = error?.hashCode() ?: 0

    override fun toString(): String = "Err($error)"
}
