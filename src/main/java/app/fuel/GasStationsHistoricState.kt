package app.fuel

import com.torravel.submodulegas.domain.entities.ProductType
import java.time.LocalDate

/**
 * Represents the UI state for the historic view of a gas station.
 *
 * This state holds the currently selected product type, the current local date,
 * and the result of the request to fetch data (e.g., success, error, or loading).
 *
 * @property selectedProductType The currently chosen [ProductType].
 * @property currentLocalDate The current date in the Europe/Madrid timezone.
 * @property requestState The result of the fuel data request.
 */
data class GasStationsHistoricState(
    val selectedProductType: ProductType,
    val currentLocalDate: LocalDate,
    val requestState: FuelResult,
)
