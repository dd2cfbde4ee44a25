/*
 * Bundles a station's UI model with its historic offer prices and the product types available for
 * it.
 */
package app.gasstation.ui

import com.torravel.gasentities.domain.entities.OfferPricesHistoric
import com.torravel.submodulegas.domain.entities.ProductType

data class HistoricUiGasStation(
    val gasStation: UiGasStation,
    val offerPricesHistoric: OfferPricesHistoric,
    val availableProductTypes: List<ProductType>,
)
