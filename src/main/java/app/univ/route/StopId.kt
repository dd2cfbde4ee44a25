/*
 * Classifies a stop's human id by where its digits sit, so RouteStopComparator can order each
 * shape with its own rule. parse tries, in order: whole number, digit-free, leading digits,
 * trailing digits and digits in the middle, then falls back to Undefined.
 */
package app.univ.route

sealed class StopId {
    companion object {
        private val DIGITS = "0123456789".toCharArray()

        private fun hasDigit(humanId: String) =
            humanId.toCharArray().fold(false) { prevHasDigit, currentChar ->
                prevHasDigit || currentChar in DIGITS
            }

        /**
         * Joins every digit wherever it sits, so "A1B2" gives "12".
         */
        private fun extractDigits(humanId: String): String {
            var result = ""
            humanId.forEach { if(it in DIGITS) result += it }
            return result
        }

        /**
         * Whitespace-only parts count as empty: "A12 " splits into "A" and " " and fails.
         */
        private fun hasTwoNonEmptyParts(humanId: String, values: String): Boolean {
            val split: List<String> = humanId.split(values)
            if(split.size != 2)
                return false

            return !split[0].isBlank() && !split[1].isBlank()
        }

        fun parse(humanId: String): StopId {
            val asInt = humanId.toIntOrNull()
            if(asInt != null) {
                // Leading zeros mark a distinct shape, and "0" alone counts as zero-prefixed.
                return if(humanId.startsWith("0"))
                    ZeroPrefixedInt(stringLiteral = humanId, intValue = asInt)
                else
                    PureInt(intValue = asInt)
            }

            if(!hasDigit(humanId))
                return PureString(stringLiteral = humanId)

            val values = extractDigits(humanId)
            if(values.isEmpty())
                return Undefined(stringLiteral = humanId)

            // A leading digit run loses its zeros in the number: "012a" gives 12 with suffix "a".
            if (humanId.startsWith(values))
                return SuffixedInt(intValue = values.toInt(), suffix = humanId.substringAfter(values))
            if (humanId.endsWith(values))
                return PrefixedInt(prefix = humanId.substringBefore(values), intValue = values.toInt())

            // Digits split by letters, as in "1a2", match neither end nor a single run and end as
            // Undefined.
            if(hasTwoNonEmptyParts(humanId, values)) {
                val split = humanId.split(values)
                return PrefixedAndSuffixedInt(prefix = split[0], intValue = values.toInt(), suffix = split[1])
            }

            return Undefined(stringLiteral = humanId)
        }
    }

    data class ZeroPrefixedInt(val stringLiteral: String, val intValue: Int) : StopId()
    data class Undefined(val stringLiteral: String) : StopId()
    data class PureString(val stringLiteral: String) : StopId()
    data class PureInt(val intValue: Int) : StopId()
    data class PrefixedInt(val prefix: String, val intValue: Int) : StopId()
    data class SuffixedInt(val intValue: Int, val suffix: String) : StopId()
    data class PrefixedAndSuffixedInt(val prefix: String, val intValue: Int, val suffix: String) : StopId()
}
