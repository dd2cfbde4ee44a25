/*
 * Closed set of request phases; only Success carries data, the fetched list of stations.
 */
package app.fuel

import app.gasstation.ui.UiGasStation

sealed class RequestState {
    object Idle : RequestState()
    object Loading : RequestState()

    data class Success(
        val gasStations: List<UiGasStation>,
    ) : RequestState()
}
