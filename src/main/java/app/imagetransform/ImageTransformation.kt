package app.imagetransform

import android.graphics.Bitmap
import coil.size.Size

/**
 * Each implementation needs a distinct cache key so cached results of different transformations
 * never mix.
 */
interface ImageTransformation {

    /**
     * Do your transformations
     */
    suspend fun transform(input: Bitmap, size: Size): Bitmap

    /**
     * Your cache key, must be unique among you ImageTransformations.
     */
    fun getCacheKey(): String
}
