/*
 * Maps a bus line code to the index used for its badge color. Night lines are matched by prefix,
 * known codes by a fixed table, and every other code gets a default.
 */
package bus

import app.colors.LineColor
import app.styles.SpanFlags
import favorites.firestore.LineIndexLookup

class LineColorMapper:LineIndexLookup {
    override fun indexOfLine(lineId: String): Int= when {
        // The N prefix is tested first, so any code starting with N gets NIGHT. Table matching is
        // exact and case-sensitive: "Ci1" or "26" falls to DEFAULT, while "CI1" gets its own
        // color.
        lineId.startsWith("N") -> SpanFlags.NIGHT
        else -> when (lineId) {
            "21" -> LineColor.LINE_21
            "22" -> LineColor.LINE_22
            "23" -> LineColor.LINE_23
            "24" -> LineColor.LINE_24
            "25" -> LineColor.LINE_25
            "28" -> LineColor.LINE_28
            "29" -> LineColor.LINE_29
            "30" -> LineColor.LINE_30
            "31" -> LineColor.LINE_31
            "32" -> LineColor.LINE_32
            "33" -> LineColor.LINE_33
            "34" -> LineColor.LINE_34
            "35" -> LineColor.LINE_35
            "36" -> LineColor.LINE_36
            "38" -> LineColor.LINE_38
            "39" -> LineColor.LINE_39
            "40" -> LineColor.LINE_40
            "41" -> LineColor.LINE_41
            "42" -> LineColor.LINE_42
            "43" -> LineColor.LINE_43
            "44" -> LineColor.LINE_44
            "50" -> LineColor.LINE_50
            "51" -> LineColor.LINE_51
            "52" -> LineColor.LINE_52
            "53" -> LineColor.LINE_53
            "54" -> LineColor.LINE_54
            "55" -> LineColor.LINE_55
            "56" -> LineColor.LINE_56
            "57" -> LineColor.LINE_57
            "58" -> LineColor.LINE_58
            "59" -> LineColor.LINE_59
            "60" -> LineColor.LINE_60
            "C1" -> LineColor.LINE_C1
            "C4" -> LineColor.LINE_C4
            "CI1" -> LineColor.LINE_CI1
            "CI2" -> LineColor.LINE_CI2
            else  -> LineColor.DEFAULT
        }
    }
}
