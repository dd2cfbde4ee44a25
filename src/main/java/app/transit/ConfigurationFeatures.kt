/*
 * Holds the settings for one transit configuration: endpoints, theme, initial map view, feature
 * flags, and functions that pick route colors and layered map icons. The computed properties and
 * path functions return stored fields under other names without changing them.
 */
package app.transit

import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint

data class ConfigurationFeatures(
    val configuration: UnivAgencyAndType,
    val containerEndPoint: String,
    val scheduledTimesEndPoint: String,
    val realTimesEndPoint: String,
    val themeResId: Int,
    val initialMapCenter: GeoPoint,
    val initialZoom: Float,

    val containerLocation: GeoPoint? = null,

    val hasGarlaLioPosters: Boolean,
    val hasGarlaLioShapes: Boolean,
    val hasScheduledTimes: Boolean,
    val hasRealTimes: Boolean,
    val hasRealTimesImage: Boolean,
    val serviceIconResId: Int,

    val hasToShowHumanIdInStop: Boolean,

    val hasCustomRouteIcons: Boolean,
    val defaultRouteIconColoringLogic: (UnivRoute) -> String?,

    val stopIconInGarlaLioMapLayeredBitmapParamsProvider: (UnivRoute) -> LayeredBitmapParams,
    val stopIconInMapLayeredBitmapParamsProvider: (UnivUiStop) -> LayeredBitmapParams
) {
    /**
     * These aliases read the stored fields on each access, so they always match the current
     * values.
     */
    val hasImage: Boolean get() = hasRealTimesImage
    val hasScheduled: Boolean get() = hasScheduledTimes
    /**
     * This returns the GarlaLio map provider, not the plain map stop provider.
     */
    val bitmapParamsProvider: (UnivRoute) -> LayeredBitmapParams get() = stopIconInGarlaLioMapLayeredBitmapParamsProvider
    val typeConfig: Int get() = themeResId

    /**
     * These return the endpoint strings exactly as they were passed in.
     */
    fun elementsContainerPath(): String = containerEndPoint
    fun stopRoutesScheduledTimesPath(): String = scheduledTimesEndPoint

    /** The real times' endpoint (a list or an image, as the configuration has). */
    fun path(): String = realTimesEndPoint
}
