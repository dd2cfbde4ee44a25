/*
 * Holds one row's station, the fuel type shown and whether it is selected.
 */
package app.gasstation.ui

import com.torravel.submodulegas.domain.entities.FuelType

data class RowUiGasStation(
    val gasStation: UiGasStation,
    val selectedFuelType: FuelType,
    val isSelected: Boolean
)
