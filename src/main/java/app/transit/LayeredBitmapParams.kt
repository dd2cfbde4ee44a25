/*
 * Describes an icon built from three drawable layers. Only the top drawable id is required, and
 * each layer has an optional hex color tint.
 */
package app.transit

import resources.DrawableResIds

data class LayeredBitmapParams(
    val baseDrawableResId: Int? = DrawableResIds.defaultBaseIcon,
    val middleDrawableResId: Int? = DrawableResIds.defaultMiddleIcon,
    val topDrawableResId: Int,

    val baseDrawableHexColorTint: String? = null,
    val middleDrawableHexColorTint: String? = null,
    val topDrawableHexColorTint: String? = null
)
