package app.span

import android.content.Context
import android.text.TextPaint
import android.text.style.CharacterStyle
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Paints the spanned text on a background colour, in a text colour, both given as colour resources.
 */
class ColorSpan(
    context: Context,
    @ColorRes backgroundColorResId: Int,
    @ColorRes textColorResId: Int,
) : CharacterStyle() {
    private val backgroundColor = ContextCompat.getColor(context, backgroundColorResId)
    private val textColor = ContextCompat.getColor(context, textColorResId)

    override fun updateDrawState(paint: TextPaint) {
        paint.bgColor = backgroundColor
        paint.color = textColor
    }
}
