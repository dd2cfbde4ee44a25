package result

/**
 * A [Result2] variant that represents success.
 *
 * @param value success value.
 */
class Ok<out V>(
    val value: V
) : Result2<V, Nothing>() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so an Ok never equals an Err holding an equal value.
        if (javaClass != other?.javaClass) return false
        other as Ok<*>
        return value == other.value
    }

    /**
     * A null value hashes to 0, consistent with two null values being equal.
     */
    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String = "Ok($value)"
}
