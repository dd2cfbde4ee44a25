/*
 * Draws bold white text centered on the receiver bitmap in place and returns the same bitmap for
 * chaining.
 */
package app.report

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

fun Bitmap.drawCenteredText(text: String, context: Context): Bitmap {
    val textTypeface = Typeface.create("Helvetica", Typeface.BOLD)
    val textPaint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.WHITE
        typeface = textTypeface
        textAlign = Paint.Align.CENTER
        textSize = context.dpToPx(11.toFloat()).toFloat()
    }

    val bounds = Rect()
    textPaint.getTextBounds(text, 0, text.length, bounds)

    val canvas = Canvas(this)

    // Text measured at 11dp that is within 4px of the bitmap width drops to 10dp, so a 40px-wide
    // bitmap shrinks any text 36px wide or more.
    if (bounds.width() >= (canvas.width - 4))
        textPaint.textSize = context.dpToPx(10.toFloat()).toFloat()

    // The baseline sits half the text height below center, using bounds measured at 11dp: height
    // 40 and bounds height 14 give y = 27.
    canvas.drawText(
        text,
        (canvas.width / 2).toFloat(),
        (canvas.height / 2 + bounds.height() / 2).toFloat(),
        textPaint
    )
    return this
}
