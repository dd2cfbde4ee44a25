package app.transit

import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.domain.entities.UnivUiStop
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint

/**
 * Only containerLocation has a default, so every other field must be supplied for each
 * configuration.
 */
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
)
