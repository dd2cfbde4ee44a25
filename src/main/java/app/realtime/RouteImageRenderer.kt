/*
 * Draws a route's icon as a bitmap built from the layered bitmap parameters that the route's
 * configuration provides. Each bitmap is cached by its parameters and width multiplier so repeated
 * requests reuse it. renderRoute and loadLayeredBitmap both resolve parameters from the route's
 * agency and type and go through getBitmap.
 */
package app.realtime

import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout
import android.widget.ImageView
import providers.ConfigurationsProvider
import providers.RepositoryStore
import app.transit.LayeredBitmapParams
import com.torravel.univ.domain.entities.UnivRoute

class RouteImageRenderer(private val context: Context,private val configurationsProvider: ConfigurationsProvider) : RepositoryStore {

    /**
     * Entries are never removed, so one bitmap for each distinct params and multiplier pair is
     * kept for as long as the renderer lives.
     */
    private val bitmapCache =
        mutableMapOf<Pair<LayeredBitmapParams, Float>, Bitmap>()

    override fun renderRoute(
        route: UnivRoute,
        container: FrameLayout,
        widthMultiplier: Float
    ) {
        val bitmapParamsGetter = configurationsProvider
            .getConfiguration(route.agencyAndType)
            .bitmapParamsProvider
        val params = bitmapParamsGetter!!.invoke(route)

        // Clearing first leaves the container holding only the new image.
        container.removeAllViews()
        val image = ImageView(context)
        image.adjustViewBounds = true
        val bitmap = getBitmap(params, widthMultiplier)
        image.setImageBitmap(bitmap)
        container.addView(image)
    }

    override fun getBitmap(
        params: LayeredBitmapParams,
        widthMultiplier: Float
    ): Bitmap {
        // The multiplier is part of the key, so the same params at 1.0 and 1.5 give two separate
        // cached bitmaps.
        return bitmapCache.getOrPut(params to widthMultiplier) {
            createBitmap(context,params, widthMultiplier)
        }

    }

    /** The route's icon, from its configuration's layered drawables, into [imageView]. */
    override fun loadLayeredBitmap(routeId: UnivRoute, imageView: ImageView, scaleFactor: Float) {
        val params = configurationsProvider.getConfiguration(routeId.agencyAndType).bitmapParamsProvider(routeId)
        imageView.setImageBitmap(getBitmap(params, scaleFactor))
    }
}
