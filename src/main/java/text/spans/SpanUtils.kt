/*
 * Builds a SpannableString whose first occurrence of toSpan is clickable, with optional bold text,
 * no underline and a custom color.
 */
package text.spans

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

fun String.toClickableSpan(
    toSpan: String,
    color: Int,
    underline: Boolean,
    bold: Boolean,
    clickEvent: (View) -> Unit,
): SpannableString {
    val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            widget.cancelPendingInputEvents()
            clickEvent(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // The parent call turns underlining on, so it is cleared only when underline is false.
            if (!underline)
                ds.isUnderlineText = false
            if (bold) {
                ds.typeface = Typeface.DEFAULT_BOLD
            }
        }
    }
    // toSpan must occur in the string; otherwise start is -1 and setSpan rejects the range.
    val start = indexOf(toSpan)
    val end = start + toSpan.length
    return SpannableString(this).apply {
        setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Zero adds no color span, keeping the paint's link color.
        if (color != 0)
            setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
