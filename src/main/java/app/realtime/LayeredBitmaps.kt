package app.realtime

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import app.transit.LayeredBitmapParams

/**
 * Draws the base, middle and top drawables of [params] on top of each other, each tinted with its
 * colour when it has one, at the top drawable's size times [widthMultiplier].
 */
fun createBitmap(context: Context, params: LayeredBitmapParams, widthMultiplier: Float): Bitmap {
    val top = AppCompatResources.getDrawable(context, params.topDrawableResId)!!
    val width = (top.intrinsicWidth.coerceAtLeast(1) * widthMultiplier).toInt().coerceAtLeast(1)
    val height = (top.intrinsicHeight.coerceAtLeast(1) * widthMultiplier).toInt().coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    listOf(
        params.baseDrawableResId to params.baseDrawableHexColorTint,
        params.middleDrawableResId to params.middleDrawableHexColorTint,
        params.topDrawableResId to params.topDrawableHexColorTint,
    ).forEach { (resId, tint) ->
        val drawable = resId?.let { AppCompatResources.getDrawable(context, it) }?.mutate() ?: return@forEach
        if (tint != null) DrawableCompat.setTint(drawable, Color.parseColor("#$tint"))
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
    }
    return bitmap
}
