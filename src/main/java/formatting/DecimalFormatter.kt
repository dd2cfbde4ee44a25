package formatting

/**
 * Formats a number with a fixed count of decimals, in the default locale.
 */
object DecimalFormatter {
    fun format(value: Double, decimals: Int): String = "%.${decimals}f".format(value)
}
