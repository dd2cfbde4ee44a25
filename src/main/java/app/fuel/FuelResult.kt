/*
 * Three outcomes: loading, empty, or a success carrying one HistoricUiGasStation.
 */
package app.fuel

import app.gasstation.ui.HistoricUiGasStation

sealed class FuelResult {
    object Loading : FuelResult()
    object Empty : FuelResult()
    data class Success(val gasStation: HistoricUiGasStation) : FuelResult()
}
