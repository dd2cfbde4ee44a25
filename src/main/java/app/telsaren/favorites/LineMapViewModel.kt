/*
 * Loads the list of map URLs for one line from the data provider and publishes the map to show
 * through state as Loading, Success or Error. A load starts on construction and again on
 * reloadLineMap. selectNextLine steps through the maps already loaded without fetching again, and
 * showError lets the screen force the Error state.
 */
package app.telsaren.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Analytics
import app.transit.data.TransitDataProvider as TelsaRenDataProvider
import com.alrofen.transit.shared.mvp.domain.entities.Result
import kotlinx.coroutines.launch

class LineMapViewModel(
    val lineId: String,
    val telsaRenStaticDataProvider: TelsaRenDataProvider
) : ViewModel() {

    private val mutableState = MutableLiveData<ViewState>()
    val state: LiveData<ViewState>
        get() = mutableState
    /**
     * Index into lines of the map currently shown; it survives reloads while it stays in range.
     */
    private var position = 0
    private val lines = mutableListOf<String>()

    init {
        loadLineMap()
    }

    fun reloadLineMap() {
        loadLineMap()
    }

    fun selectNextLine() {
        mutableState.value = ViewState.Loading

        // Cycles through the available maps, wrapping around to the first one
        position = if (position + 1 == lines.size) 0 else position + 1
        mutableState.value = ViewState.Success(
            lines[position],
            hasMultipleLines())
    }

    fun showError() {
        mutableState.value = ViewState.Error
    }

    private fun hasMultipleLines(): Boolean {
        return lines.size > 1
    }

    private fun loadLineMap() {
        viewModelScope.launch {
            mutableState.value = ViewState.Loading
            // Logged on every load, reloads included, before the fetch result is known.
            Analytics.logEventParam("inter_line_map_request", lineId)
            when (val result = telsaRenStaticDataProvider.fetchLineMapUrls(lineId)) {
                is Result.Success -> {
                    // Clearing first makes a reload replace the list instead of appending to it.
                    // Position is kept while still in range, so the map shown before the reload stays selected.
                    lines.clear()
                    lines.addAll(result.data)
                    // Example: if map 2 was shown and the reload returns only two maps, the index
                    // resets to 0.
                    if (position >= lines.size) position = 0
                    // A successful fetch with no maps has nothing to display, so it is treated as
                    // an error.
                    mutableState.value = if (lines.isEmpty()) ViewState.Error
                    else ViewState.Success(lines[position], hasMultipleLines())
                }
                is Result.Error -> {
                    mutableState.value = ViewState.Error
                }
            }
        }
    }

    sealed class ViewState {
        /**
         * hasMultipleMaps is true only with two or more maps, so the screen knows whether cycling
         * to another map is possible.
         */
        data class Success(val url: String, val hasMultipleMaps: Boolean) : ViewState()
        object Loading : ViewState()
        object Error : ViewState()
    }
}
