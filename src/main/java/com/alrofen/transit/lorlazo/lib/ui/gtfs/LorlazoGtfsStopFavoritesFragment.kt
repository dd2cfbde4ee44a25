/*
 * Shows the favorite stops screen as Compose content inside a fragment's view, with the view model
 * supplying both the stop list state and an events state. On each recomposition the events state
 * is checked for a selected stop, and if it yields content the stop times activity is launched
 * with that stop's data. User actions in the content go straight back to the view model through
 * method references, so the view model is the only place the screen's state changes.
 */
package com.alrofen.transit.lorlazo.lib.ui.gtfs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import app.favorites.StopFavoritesViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import transit.realtime.ComposableContent
import transit.stopfavorites.ScreenContent as StopFavoritesContent

class LorlazoGtfsStopFavoritesFragment : Fragment() {

    /**
     * Koin's viewModel() delegate ties the instance to this fragment, so it outlives view
     * recreation.
     */
    private val viewModel: StopFavoritesViewModel by viewModel()

    /**
     * Resolved lazily from Koin on first access inside setContent.
     */
    private val composableContent: ComposableContent by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition with the fragment's view lifecycle rather than the
            // fragment's, so it does not keep collecting after the view is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                composableContent.render {

                    // collectAsState recomposes this block whenever the stops flow emits.
                    val state by viewModel.stops.collectAsState()

                    val events by viewModel.events.collectAsState()

                    // A selected stop opens its times once
                    events.onStopSelected?.getContent()?.let { stopWithRoutesData ->
                        LorlazoGtfsStopTimesActivity.launch(requireContext(), stopWithRoutesData = stopWithRoutesData)
                    }
                    // The same events value drives both the launch above and this content.
                    StopFavoritesContent(
                        state = state,
                        events = events,
                        onStopSelected = viewModel::onStopSelected,
                        onRetry = viewModel::reload,
                        onFavoriteSelected = viewModel::onFavoriteSelected,
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no bundle to start.
         */
        fun create() = LorlazoGtfsStopFavoritesFragment()
    }
}
