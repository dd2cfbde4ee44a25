/*
 * Declares how route icons are drawn: into a container, into a bitmap built from layered drawable
 * params, or loaded into an image view. The two default methods only forward to these with their
 * arguments.
 */
package providers

import android.graphics.Bitmap
import android.widget.FrameLayout
import android.widget.ImageView
import app.transit.LayeredBitmapParams
import com.torravel.univ.domain.entities.UnivRoute

/** Route icons drawn from layered drawables, kept once drawn. */
interface RepositoryStore {
    fun renderRoute(route: UnivRoute, container: FrameLayout, widthMultiplier: Float)
    fun getBitmap(params: LayeredBitmapParams, widthMultiplier: Float): Bitmap
    fun loadLayeredBitmap(routeId: UnivRoute, imageView: ImageView, scaleFactor: Float)

    fun createLayeredBitmap(params: LayeredBitmapParams, scale: Float): Bitmap = getBitmap(params, scale)
    /**
     * Always loads the route's layered bitmap at scale factor 1f.
     */
    fun drawRouteLogo(route: UnivRoute, imageView: ImageView) = loadLayeredBitmap(route, imageView, 1f)
}
