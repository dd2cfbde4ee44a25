/*
 * Builds the two ConfigurationFeatures entries of agency CTAZ once, at construction, and answers
 * every lookup from that list. Both entries come from one template, and the realTimesImage flag
 * alone sets the real-times endpoint and which of hasRealTimes and hasRealTimesImage is true.
 * getFeatures and getFavoriteConfigs read the same list, so an added entry becomes both resolvable
 * and available as a favourite.
 */
package providers

import app.transit.ConfigurationFeatures
import app.transit.LayeredBitmapParams
import app.transit.RouteTypeIconMapper
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import com.torravel.univ.R
import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.UnivAgencyAndType
import java.time.ZoneId

/**
 * The app's own agencies in the generic transit module: the metropolitan buses (CTAZ), whose
 * ordinary lines give arrivals as a list and whose long lines (BusAlt) give them as an image; both
 * have scheduled times, route maps and posters.
 */
class UnivConfigurationsProvider : ConfigurationsProvider {

    /**
     * The order here is the order getFavoriteConfigs returns: Bus first, then BusAlt.
     */
    private val configurations: List<ConfigurationFeatures> = listOf(
        features(UnivAgencyAndType(AGENCY, RouteType.Bus), realTimesImage = false),
        features(UnivAgencyAndType(AGENCY, RouteType.BusAlt), realTimesImage = true),
    )

    /**
     * With realTimesImage = true: endpoint "realTimesImage", hasRealTimes false, hasRealTimesImage
     * true. With false: endpoint "realTimes" and the two flags swapped. Every other value is the
     * same for both configurations.
     */
    private fun features(config: UnivAgencyAndType, realTimesImage: Boolean) = ConfigurationFeatures(
        configuration = config,
        containerEndPoint = "elementsContainer",
        scheduledTimesEndPoint = "scheduledTimes",
        realTimesEndPoint = if (realTimesImage) "realTimesImage" else "realTimes",
        themeResId = R.style.Theme_App,
        initialMapCenter = GeoPoint(41.6488, -0.8891),
        initialZoom = 11f,
        hasGarlaLioPosters = true,
        hasGarlaLioShapes = true,
        hasScheduledTimes = true,
        hasRealTimes = !realTimesImage,
        hasRealTimesImage = realTimesImage,
        serviceIconResId = RouteTypeIconMapper.resolveIconResId(config.type),
        hasToShowHumanIdInStop = true,
        hasCustomRouteIcons = false,
        defaultRouteIconColoringLogic = { route -> route.colorHex },
        stopIconInGarlaLioMapLayeredBitmapParamsProvider = { route ->
            LayeredBitmapParams(topDrawableResId = RouteTypeIconMapper.resolveIconResId(route.type), middleDrawableHexColorTint = route.colorHex)
        },
        stopIconInMapLayeredBitmapParamsProvider = { uiStop ->
            LayeredBitmapParams(topDrawableResId = RouteTypeIconMapper.resolveIconResId(uiStop.config.type))
        },
    )

    /** Throws for a configuration the app doesn't have. */
    override fun getFeatures(config: UnivAgencyAndType): ConfigurationFeatures =
        configurations.first { it.configuration == config }

    /**
     * A fixed region id, so ZoneId applies that region's daylight-saving rules and the offset
     * changes over the year, whatever the device's own zone.
     */
    override fun getTimeZone(): ZoneId = ZoneId.of("Europe/Madrid")

    /**
     * Every configuration the provider holds, in list order.
     */
    override fun getFavoriteConfigs(): List<UnivAgencyAndType> = configurations.map { it.configuration }

    companion object {
        /**
         * The agency of both entries; getFeatures matches it together with the route type.
         */
        const val AGENCY = "CTAZ"
    }
}
