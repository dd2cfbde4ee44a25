/*
 * Lays out the stop times activity's screen from its view model: the stop state supplies header
 * data, the loading flag and both sets of times, and the favorite state is reduced to a nullable
 * flag. The header is pinned to the top, and the body is constrained to start at the header's
 * bottom edge. Reload and favorite clicks are routed back to the activity.
 */
package com.alrofen.transit.lorlazo.lib.ui.gtfs

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import app.favorites.StopDetailViewModel

// Content of LorlazoGtfsStopTimesActivity: the stop header with the
// stop's times laid out below it.
@Composable
internal fun StopTimesRoot(activity: LorlazoGtfsStopTimesActivity) {
    Surface(modifier = Modifier.fillMaxSize()) {
        // Both flows are collected here, so a change to either recomposes the whole layout.
        val stop by activity.viewModel.state.collectAsState()
        val favoriteState by activity.viewModel.favoriteState.collectAsState()

        ConstraintLayout(modifier = Modifier.fillMaxSize()) {
            // Two refs, one per child, used only for the vertical chain below.
            val (header, times) = createRefs()
            activity.HeaderContent(
                Modifier.constrainAs(header) { top.linkTo(parent.top) },
                stop.stopWithRoutesData
            )
            activity.BodyContent(
                Modifier.constrainAs(times) { top.linkTo(header.bottom) },
                isFavorite =
                when (favoriteState) {
                    is StopDetailViewModel.FavoriteState.Favorite -> true
                    is StopDetailViewModel.FavoriteState.NotFavorite -> false
                    else -> null
                },
                isLoading = stop.isLoading,
                realtimeTimes = stop.realTimes,
                scheduledTimes = stop.scheduledTimes,
                onReloadClick = { activity.reload() },
                onFavoriteClick = { activity.toggleFavorite() }
            )
        }
    }
}
