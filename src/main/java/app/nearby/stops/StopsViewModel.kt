/*
 * Builds the stop list for one agency-and-type configuration as soon as the view model is created,
 * and publishes the outcome as a StateFlow of UiState. The init block starts a coroutine that asks
 * StaticDataProvider for the stops; an Ok result becomes Success with its list, and an Err sets
 * Loading.
 */
package app.nearby.stops

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import providers.StaticDataProvider
import providers.UserWidgetsProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import mvi.Event
import result.Err
import result.Ok

class StopsViewModel(
    private val configuration: UnivAgencyAndType,
    private val staticDataProvider: StaticDataProvider,
    private val userWidgetsProvider: UserWidgetsProvider
) : ViewModel() {

    sealed class UiState {
        object Loading : UiState()

        object Idle : UiState()

        data class Success(val uiStops: List<UnivUiStop>) : UiState()
    }

    /**
     * Starts as Idle, so collectors see Idle until the provider call returns.
     */
    private val mutableUiState = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> = mutableUiState

    private val mutableResult = MutableLiveData<Event<Any>>()
    val result: LiveData<Event<Any>> = mutableResult

    init {
        loadStops()
    }

    private fun loadStops() {
        // Tied to viewModelScope, so the request is cancelled when the view model is cleared.
        viewModelScope.launch {
            val stopsResult = staticDataProvider.getUiStopsForConfig(configuration)
            // An error keeps the Loading state; no stops are shown
            if (stopsResult is Err) {
                mutableUiState.value = UiState.Loading
            }
            if (stopsResult is Ok) {
                mutableUiState.value = UiState.Success(stopsResult.value)
            }
        }
    }
}
