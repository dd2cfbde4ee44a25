/*
 * Writes a row of line badges into a TextView. Each label is appended, covered by a ColorSpan
 * whose color index comes from LineIndexLookup, and then followed by a space. Labels come from
 * humanLineIds when that list lines up one to one with lineIds; otherwise the lineIds themselves
 * are shown.
 */
package bus

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView
import logging.Logger
import app.span.ColorSpan
import app.styles.SpanFlags
import favorites.firestore.LineIndexLookup
import favorites.firestore.LineLabelBinder

class LineBadgeRenderer(
    private val colorMapper:LineIndexLookup
):LineLabelBinder {

    override fun bindLineLabels(
        context: android.content.Context,
        lineIds: List<String>,
        humanLineIds: List<String>?,
        textView: TextView,
    ) {
        val sb = SpannableStringBuilder()
        if (humanLineIds != null && lineIds.size == humanLineIds.size) {
            Logger.warn("WARNING lineIds.size shoulde be == to humanLineIds.size")
            // Pairs are sorted by the raw id as a string, so "10" comes before "2". The human
            // label is shown, but the color is looked up by the raw id.
            lineIds
            .mapIndexed { index, s -> Pair(s, humanLineIds[index]) }
            .sortedBy { it.first }.forEach {
                sb.append(it.second)
                val colorIndex = colorMapper.indexOfLine(it.first)
                // The span starts at the length before the label was appended, so it covers just
                // that label and not the separating spaces.
                sb.setSpan(
                    ColorSpan(context,colorIndex, SpanFlags.BADGE),
                    sb.length - it.second.length,
                    sb.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                sb.append(" ")
            }


        } else {
            // Used when humanLineIds is null or the sizes differ; ids keep their input order, and
            // each id is both shown and colored by itself.
            lineIds.forEach {
                sb.append(it)

                val colorIndex = colorMapper.indexOfLine(it)
                sb.setSpan(
                    ColorSpan(context,colorIndex, SpanFlags.BADGE),
                    sb.length - it.length,
                    sb.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                sb.append(" ")
            }
        }

        // Every badge is followed by a space, so non-empty text ends in one; an empty lineIds list
        // yields empty text.
        textView.text = sb
    }
}
