/*
 * Helpers for offsets packed into a Long, decoded through Compose's Offset.
 */
package ui.geometry

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.util.lerp

/**
 * The bits of x fill the high 32 bits and those of y the low 32; masking y keeps sign extension
 * from overwriting x.
 */
fun packOffset(x: Float, y: Float): Long {
    return (x.toRawBits().toLong() shl 32) or
        ((y.toRawBits().toLong() and 0xFFFFFFFFL))
}

fun isFinite(v: Long): Boolean {
    return Offset(v).x.isFinite() && Offset(v).y.isFinite()
}

fun isSpecified(v: Long): Boolean {
    return v != Offset.Unspecified.packedValue
}

fun lerpOffset(start: Long, stop: Long, fraction: Float): Long {
    return packOffset(
        lerp(Offset(start).x, Offset(stop).x, fraction),
        lerp(Offset(start).y, Offset(stop).y, fraction),
    )
}
