/*
 * Contract for saving and reading back the currently chosen FuelType.
 */
package gas.api

import com.torravel.submodulegas.domain.entities.FuelType

interface FuelTypeStore {

  fun setFuelType(fuelType: FuelType)

  fun getFuelType(): FuelType
}
