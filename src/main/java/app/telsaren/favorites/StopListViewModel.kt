/*
 * Fetches all UI stops once, at construction, and publishes either the list or Error. There is no
 * Loading state, so the LiveData holds no value until the fetch returns.
 */
package app.telsaren.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.transit.data.TransitDataProvider as TelsaRenDataProvider
import com.alrofen.transit.shared.mvp.domain.entities.Result
import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop
import kotlinx.coroutines.launch

class StopListViewModel(private val staticDataProvider: TelsaRenDataProvider): ViewModel() {
    private val state = MutableLiveData<StopsState>()

    sealed class StopsState {
        object Error : StopsState()
        data class Success(val list: List<UiStop>) : StopsState()
    }

    fun getState(): LiveData<StopsState> = state

    /**
     * Runs in viewModelScope, so the fetch is cancelled if the ViewModel is cleared first.
     */
    init {
        viewModelScope.launch {
            when (val result = staticDataProvider.getUiStops()) {
                is Result.Success -> state.value = StopsState.Success(result.data)
                is Result.Error -> state.value = StopsState.Error
            }
        }
    }
}
