/*
 * Defines fixed composable lambdas for the stop favorites screen, built from string resources and
 * hard-coded sample data instead of live state. Two of them draw text labels, one draws a single
 * stop with its routes, and one draws the whole screen in its error state with callbacks that do
 * nothing.
 */
package transit.stopfavorites

import J.D0_2
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import app.favorites.StopFavoritesViewModel
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivStop
import com.torravel.univ.domain.entities.routetype.Kind
import com.torravel.univ.domain.entities.v2.UnivRoute2
import com.torravel.univ.domain.entities.v2.UnivStopWithRoutesData
import resources.R

internal object StopFavoritesComposables {
    /**
     * The text comes from the stop_favorites_text string resource, so it follows the device
     * locale.
     */
    val favoritesIconContent: @Composable () -> Unit = {
        D0_2.b(stringResource(R.string.stop_favorites_text))
    }

    /**
     * The receiver is RowScope, so this content can only be placed inside a row-based slot, such
     * as a button's content.
     */
    val buttonLabelContent: @Composable RowScope.() -> Unit = {
        D0_2.b(stringResource(R.string.stop_favorites_button))
    }

    /**
     * Passes showStopWithRoutesItem one rail stop with two routes whose colors are given as hex
     * strings, so the item is drawn with more than one route and color pair.
     */
    val stopWithRoutesContent: @Composable () -> Unit = {
        StopFavoritesContent.showStopWithRoutesItem(
            modifier = Modifier.background(Color.c()),
            stopWithRoutes = UnivStopWithRoutesData(
                agency = UnivAgencyAndType(
                    id = "agency",
                    routeType = Kind.RAIL
                ),
                stop = UnivStop(
                    agencyId = "agency_id",
                    stopId = "C1",
                    stopName = "Atocha",
                    latitude = "",
                    longitude = ""
                ),
                routes = listOf(
                    UnivRoute2(
                        routeId = 2,
                        agencyId = "agency_id",
                        shortName = "C1",
                        longName = "C1",
                        routeColor = "FF0000",
                        routeTextColor = "FFFFFF"
                    ),
                    UnivRoute2(
                        routeId = 2,
                        agencyId = "agency_id",
                        shortName = "C22",
                        longName = "C22",
                        routeColor = "00FF00",
                        routeTextColor = "FFFFFF"
                    )
                )
            )
        )
    }

    /**
     * Draws the screen in the Error state; every callback is an empty lambda, so showing a stop,
     * fetching nearby stops or refreshing does nothing here.
     */
    val screenContent: @Composable () -> Unit = {
        StopFavoritesContent.showScreenContent(
            state = StopFavoritesViewModel.State.Error,
            actionEvents = StopFavoritesViewModel.Events(),
            showStop = {},
            fetchNearby = {},
            refreshFavorites = {}
        )
    }
}
