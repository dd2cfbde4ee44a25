/*
 * Orders routes by their human ids after parsing each into a StopId shape, with an explicit rule
 * for every pair of shapes. Across shapes the order is: zero-prefixed numbers, then plain and
 * suffixed numbers interleaved by value, then strings, prefixed ids and prefixed-and-suffixed ids
 * grouped by their leading text, e.g. "007", "3", "12", "12a", "13", "A", "A1", "A2b", "B". Text
 * parts are compared with String.compareTo, so the order is case-sensitive and uppercase sorts
 * before lowercase.
 */
package app.univ.route

import com.torravel.univ.domain.entities.UnivRoute

class RouteStopComparator : Comparator<UnivRoute> {
    /**
     * Only the sign of the result matters; a few branches return 2 where the mirrored rule returns
     * 1.
     */
    override fun compare(univRoute1: UnivRoute, univRoute2: UnivRoute): Int {
        val first = StopId.parse(univRoute1.humanId)
        val second = StopId.parse(univRoute2.humanId)

        // Undefined ids compare by their raw text; an Undefined against any other shape reaches no
        // branch and yields 0 at the end.
        if(first is StopId.Undefined && second is StopId.Undefined)
            return first.stringLiteral.compareTo(second.stringLiteral)

        // Compares pure integers
        if(first is StopId.PureInt && second is StopId.PureInt)
            return first.intValue.compareTo(second.intValue)

        if(first is StopId.PureInt && second is StopId.PureString)
            return -1

        if(first is StopId.PureInt && second is StopId.PrefixedInt)
            return -1

        // On the same number the plain one comes first, so "12" sorts before "12a".
        if(first is StopId.PureInt && second is StopId.SuffixedInt) {
            if(first.intValue != second.intValue)
                return first.intValue.compareTo(second.intValue)

            return -1
        }

        // Zero-prefixed ids sort before plain numbers whatever their value: "099" precedes "5".
        if(first is StopId.PureInt && second is StopId.ZeroPrefixedInt)
            return 1

        if(first is StopId.PureInt && second is StopId.PrefixedAndSuffixedInt)
            return -1

        // Compares strings
        if(first is StopId.PureString && second is StopId.PureInt)
            return 1

        if(first is StopId.PureString && second is StopId.PureString)
            return first.stringLiteral.compareTo(second.stringLiteral)

        // A bare string sorts among prefixed ids by its text and goes first on an equal prefix:
        // "A" before "A1".
        if(first is StopId.PureString && second is StopId.PrefixedInt) {
            if(first.stringLiteral != second.prefix)
                return first.stringLiteral.compareTo(second.prefix)

            return -1
        }

        if(first is StopId.PureString && (second is StopId.SuffixedInt || second is StopId.ZeroPrefixedInt))
            return 1

        if(first is StopId.PureString && second is StopId.PrefixedAndSuffixedInt) {
            if(first.stringLiteral != second.prefix)
                return first.stringLiteral.compareTo(second.prefix)

            return -1
        }

        // Compares prefixed ints
        if(first is StopId.PrefixedInt && second is StopId.PureInt)
            return 1

        if(first is StopId.PrefixedInt && second is StopId.PureString) {
            if(first.prefix != second.stringLiteral)
                return first.prefix.compareTo(second.stringLiteral)

            return 1
        }

        if(first is StopId.PrefixedInt && second is StopId.PrefixedInt) {
            if(first.prefix != second.prefix)
                return first.prefix.compareTo(second.prefix)

            // With the same prefix the numbers decide, so "A2" precedes "A10" even though "A10" is
            // smaller as text.
            return first.intValue.compareTo(second.intValue)
        }

        if(first is StopId.PrefixedInt && (second is StopId.SuffixedInt || second is StopId.ZeroPrefixedInt))
            return 1

        // The suffix is not looked at here, so "A1" and "A1b" compare as equal in either order.
        if(first is StopId.PrefixedInt && second is StopId.PrefixedAndSuffixedInt) {
            if(first.prefix != second.prefix)
                return first.prefix.compareTo(second.prefix)

            return first.intValue.compareTo(second.intValue)
        }

        // Compares suffixed ints
        if(first is StopId.SuffixedInt && second is StopId.PureInt) {
            if(first.intValue != second.intValue)
                return first.intValue.compareTo(second.intValue)

            return 1
        }

        // Suffixed numbers stay in the numeric block, ahead of every id that starts with text.
        if(first is StopId.SuffixedInt && second is StopId.PureString)
            return -1

        if(first is StopId.SuffixedInt && second is StopId.PrefixedInt)
            return -1

        if(first is StopId.SuffixedInt && second is StopId.SuffixedInt) {
            if(first.intValue != second.intValue)
                return first.intValue.compareTo(second.intValue)

            // On the same number the suffixes compare as text, so "12a" precedes "12b".
            return first.suffix.compareTo(second.suffix)
        }

        if(first is StopId.SuffixedInt && second is StopId.ZeroPrefixedInt)
            return 1

        if(first is StopId.SuffixedInt && second is StopId.PrefixedAndSuffixedInt)
            return -1

        // Compares zero-prefixed ints
        if(first is StopId.ZeroPrefixedInt && second is StopId.PureInt)
            return -1

        if(first is StopId.ZeroPrefixedInt && second is StopId.PureString)
            return -1

        if(first is StopId.ZeroPrefixedInt && second is StopId.PrefixedInt)
            return -1

        if(first is StopId.ZeroPrefixedInt && second is StopId.SuffixedInt)
            return -1

        // Only the numeric value is used, so "07" and "007" compare equal.
        if(first is StopId.ZeroPrefixedInt && second is StopId.ZeroPrefixedInt)
            return first.intValue.compareTo(second.intValue)

        if(first is StopId.ZeroPrefixedInt && second is StopId.PrefixedAndSuffixedInt)
            return -1

        // Compares Prefixed And Suffixed Ints
        if(first is StopId.PrefixedAndSuffixedInt && second is StopId.PureInt)
            return 1

        if(first is StopId.PrefixedAndSuffixedInt && second is StopId.PureString) {
            if(first.prefix != second.stringLiteral)
                return first.prefix.compareTo(second.stringLiteral)

            return 2
        }

        if(first is StopId.PrefixedAndSuffixedInt && second is StopId.PrefixedInt) {
            if(first.prefix != second.prefix)
                return first.prefix.compareTo(second.prefix)

            return first.intValue.compareTo(second.intValue)
        }

        if(first is StopId.PrefixedAndSuffixedInt && second is StopId.SuffixedInt)
            return 2

        if(first is StopId.PrefixedAndSuffixedInt && second is StopId.ZeroPrefixedInt)
            return 2

        // Prefix, then number, then suffix: "A1b" < "A2a" < "B1a".
        if(first is StopId.PrefixedAndSuffixedInt && second is StopId.PrefixedAndSuffixedInt) {
            if(first.prefix != second.prefix)
                return first.prefix.compareTo(second.prefix)

            if(first.intValue != second.intValue)
                return first.intValue.compareTo(second.intValue)

            return first.suffix.compareTo(second.suffix)
        }

        // Reached only when exactly one side is Undefined, which therefore ties with every other
        // shape.
        return 0
    }
}
