package app.fuel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.gasstation.ui.HistoricUiGasStation
import app.gasstation.ui.toStationOffer
import app.gasstation.ui.UiGasStation
import logging.Logger
import app.transit.data.TimeProvider
import com.torravel.gasentities.domain.entities.OfferPricesHistoric
import com.torravel.submodulegas.domain.entities.FuelType
import com.torravel.submodulegas.domain.entities.ProductType
import gas.api.FuelTypeStore
import gas.api.GasStationsApi
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import result.Err
import result.Ok

/**
 * A [ViewModel] class for fetching and managing gas station historical fuel prices.
 * It fetches data from the API, maps it to a UI-friendly model,
 * and exposes it through a [GasStationsHistoricState].
 *
 * @property stationId The ID of the gas station to fetch data for.
 * @property gasStationsProvider The API client for fetching gas station data.
 * @property gasSettingsProvider A provider for accessing user settings, like selected fuel type.
 * @property timeProvider A provider for accessing the current time.
 */
class GasStationsHistoricViewModel(
    private val stationId: String,
    private val gasStationsProvider: GasStationsApi,
    private val gasSettingsProvider: FuelTypeStore,
    private val timeProvider: TimeProvider,
) : ViewModel() {

    /**
     * The date is taken once, at construction, in the Europe/Madrid zone. Every fetch, including a
     * refresh, asks for the history of that same day.
     */
    private val localDate: LocalDate = LocalDateTime.ofInstant(
        timeProvider.currentInstant(), ZoneId.of("Europe/Madrid")
    ).toLocalDate()

    /**
     * Mutable state of the Gas Stations Historic screen,
     * exposed read-only through [state].
     */
    private val _state = MutableStateFlow(
        GasStationsHistoricState(
            selectedProductType = ProductType.Unleaded98E5,
            currentLocalDate = localDate,
            requestState = FuelResult.Empty,
        ),
    )

    /**
     * Exposes the current historic state of the screen as a `StateFlow`
     */
    val state: StateFlow<GasStationsHistoricState> = _state

    init {
        // The first fetch starts on creation. Running in viewModelScope, it is cancelled when the
        // ViewModel is cleared.
        viewModelScope.launch { fetchPrices() }
    }

    /**
     * Updates the selected product type to a new given value.
     * The updated value is reflected in [GasStationsHistoricState].
     *
     * @param selectedProductType The new [ProductType] to be selected.
     */
    fun selectProductType(selectedProductType: ProductType) {
        // Only the selection changes. A fetch that succeeds afterwards replaces it with the type
        // resolved from the stored fuel type.
        _state.value = _state.value.copy(selectedProductType = selectedProductType)
    }

    /**
     * Resets the request state and fetches the prices of the gas station again.
     */
    fun refresh() {
        // The previous result is dropped before the new request, so the old data is not shown
        // during the reload.
        _state.value = _state.value.copy(requestState = FuelResult.Empty)
        viewModelScope.launch { fetchPrices() }
    }

    private suspend fun fetchPrices() {
        when (val result = gasStationsProvider.fetchPriceHistory(stationId, localDate)) {
            is Err -> {
                _state.value = _state.value.copy(requestState = FuelResult.Loading)
                Logger.error("Historic feature request error: ${result.error}")
            }

            is Ok -> {
                val response = result.value
                val uiGasStation = response.gasStation.toStationOffer()
                val result = FuelResult.Success(
                    HistoricUiGasStation(
                        gasStation = uiGasStation,
                        offerPricesHistoric = response.offerPricesHistoric,
                        availableProductTypes = response.offerPricesHistoric.toProductTypes(),
                    ),
                )

                // Each successful fetch recomputes the selection from the stored fuel type and the
                // station's current offer, overriding any earlier manual choice.
                _state.value = _state.value.copy(
                    selectedProductType = resolveProductType(
                        selectedFuelType = gasSettingsProvider.getFuelType(),
                        gasStation = uiGasStation,
                    ),
                    requestState = result,
                )
            }
        }
    }

    private fun OfferPricesHistoric.toProductTypes(): List<ProductType> {
        return GasStationsHistoricMapper.productTypesOf(this)
    }

    /**
     * Most fuel types have a single product type. Unleaded95 and Unleaded98 each have an E5 and an
     * E10 variant, so the cheaper current one is chosen. The exhaustive when means a new FuelType
     * value fails to compile until it is mapped here.
     */
    private fun resolveProductType(
        selectedFuelType: FuelType,
        gasStation: UiGasStation,
    ): ProductType {
        return when (selectedFuelType) {
            FuelType.BioDiesel -> ProductType.BioDiesel
            FuelType.BioEthanol -> ProductType.BioEthanol
            FuelType.CompressedNaturalGas -> ProductType.CompressedNaturalGas
            FuelType.DieselA -> ProductType.DieselA
            FuelType.DieselB -> ProductType.DieselB
            FuelType.DieselPremium -> ProductType.DieselPremium
            FuelType.LiquidNaturalGas -> ProductType.LiquidNaturalGas
            FuelType.LiquidPetrolGasses -> ProductType.LiquidPetrolGasses
            FuelType.Unleaded95 -> GasStationsHistoricMapper.cheapestProductType(gasStation, selectedFuelType)
            FuelType.Unleaded98 -> GasStationsHistoricMapper.cheapestProductType(gasStation, selectedFuelType)
        }
    }

}
