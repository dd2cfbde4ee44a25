package ui.geometry

import util.MathHelpers

fun packOffset(x: Float, y: Float): Long {
    // x fills the high 32 bits; the mask stops a negative y, sign-extended by toLong, from
    // overwriting them.
    return OffsetValue.pack((x.toRawBits().toLong() shl 32) or
        ((y.toRawBits().toLong() and 0xFFFFFFFFL)))
}

fun isFinite(v: Long): Boolean {
    return OffsetValue.x(v).isFinite() && OffsetValue.y(v).isFinite()
}

fun isSpecified(v: Long): Boolean {
    return v != OffsetValue.Unspecified
}

fun lerpOffset(start: Long, stop: Long, fraction: Float): Long {
    return packOffset(
        MathHelpers.lerp(OffsetValue.x(start), OffsetValue.x(stop), fraction),
        MathHelpers.lerp(OffsetValue.y(start), OffsetValue.y(stop), fraction),
    )
}
