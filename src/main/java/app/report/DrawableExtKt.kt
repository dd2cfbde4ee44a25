/*
 * Renders a drawable into a new ARGB_8888 bitmap at its intrinsic size times scale, so 48x48 at
 * 0.5 gives 24x24.
 */
package app.report

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.toBitmap(scale: Float): Bitmap {
    if (this is BitmapDrawable) {
        // A BitmapDrawable returns its own bitmap and ignores scale.
        return this.bitmap
    }

    val bitmap = Bitmap.createBitmap(
        (intrinsicWidth * scale).toInt(),
        (intrinsicHeight * scale).toInt(),
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    this.setBounds(0, 0, canvas.width, canvas.height)
    this.draw(canvas)
    return bitmap
}
