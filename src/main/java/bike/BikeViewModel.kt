/*
 * Holds the bike screen's selected tab and a set of one-shot UI flags in two state flows, each
 * exposed read-only. Selecting a tab raises that tab's title flag, and separate methods lower each
 * flag once the UI has acted on it. Showing a station stores its id first and then switches to the
 * map tab, so the id and the map title flag end up set together.
 */
package bike

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class BikeViewModel : ViewModel() {
    private val _events = MutableStateFlow(BikeEvents())
    val events: StateFlow<BikeEvents> = _events.asStateFlow()

    /**
     * The screen starts on the favorites tab.
     */
    private val _sectionState = MutableStateFlow(BikeSectionState(BikeTab.FavoritesTab))
    val sectionState: StateFlow<BikeSectionState> = _sectionState.asStateFlow()

    /**
     * [events]
     */
    fun clearTitleFlags() {
        _events.update { currentValue ->
            currentValue.copy(showSelectedStationId = null)
        }
    }

    /**
     * Navigation
     *
     * [sectionState]
     */
    fun selectTab(tab: BikeTab) {
        _sectionState.update { currentValue ->
            currentValue.copy(selectedTab = tab)
        }
        // Each tab raises only its own flag and leaves the other one alone, so both flags can be
        // true until each is cleared.
        when (tab) {
            BikeTab.FavoritesTab -> _events.update { currentValue -> currentValue.copy(updateFavoritesListTitle = true) }
            BikeTab.MapTab -> _events.update { currentValue -> currentValue.copy(updateMapTitle = true) }
        }
    }

    /**
     * [events]
     */
    fun clearSelection() {
        // Lowers only the favorites title flag; the map flag and the station id are left as they
        // were.
        _events.update { currentValue ->
            currentValue.copy(updateFavoritesListTitle = false)
        }
    }

    /**
     * [events]
     */
    fun resetFavoritesTitle() {
        // Lowers only the map title flag.
        _events.update { currentValue ->
            currentValue.copy(updateMapTitle = false)
        }
    }

    /**
     * Navigation
     *
     * [events]
     */
    fun showSelectedStation(showSelectedStationId: String) {
        _events.update { currentValue ->
            currentValue.copy(showSelectedStationId = showSelectedStationId)
        }
        // This runs after the id is stored, so any state where updateMapTitle is true also carries
        // the new id, unless clearTitleFlags has cleared it since.
        selectTab(BikeTab.MapTab)
    }

    //// DATA CLASSES
    /**
     * Navigation
     */
    data class BikeSectionState(val selectedTab: BikeTab)
    sealed class BikeTab(val tag: String) {
        object FavoritesTab : BikeTab("FavoritesList")
        object MapTab : BikeTab("Map")
    }

    /**
     * [events]
     */
    data class BikeEvents(
        val showSelectedStationId: String? = null,
        val updateFavoritesListTitle: Boolean = false,
        val updateMapTitle: Boolean = false
    )
}
