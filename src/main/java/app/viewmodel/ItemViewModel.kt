/*
 * Fetches the day's price summary from ItemRepository in viewModelScope as soon as the view model
 * is built, and exposes it as a read-only StateFlow; an error is only logged.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.ItemRepository
import com.torravel.pricessummarysubmodule.domain.entities.DayPricesSummary
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.Logger
import result.Err
import result.Ok

/**
 * Loads the day's price summary once; it stays null until it arrives, and when the fetch fails.
 */
class ItemViewModel(
    private val repository: ItemRepository
) : ViewModel() {

    private val _pricesSummary = MutableStateFlow<DayPricesSummary?>(null)
    val pricesSummary: StateFlow<DayPricesSummary?>
        get() = _pricesSummary

    init {
        viewModelScope.launch {
            // Ok replaces the null with the summary. Err leaves the flow at null, so collectors
            // cannot tell a failed fetch from one still running.
            when (val result = repository.fetchDaySummary()) {
                is Ok -> _pricesSummary.value = result.value
                is Err -> Logger.log(result.error)
            }
        }
    }
}
