/*
 * Wraps a domain GasStation together with per-view data: its priced products, optional
 * percentiles, optional distance and cost estimates, and a favourite flag. Getters are computed on
 * each access from the wrapped station. They convert coordinates to Double and normalise the
 * province for GasFormatter.
 */
package app.gasstation.ui

import com.torravel.gasentities.domain.entities.GasStation
import com.torravel.gasentities.domain.entities.OfferPercentiles
import com.torravel.submodulegas.domain.entities.FuelType
import com.torravel.submodulegas.domain.entities.ProductTypeAndPrice
import java.math.BigDecimal

data class UiGasStation(
    val gasStation: GasStation,
    val offer: List<ProductTypeAndPrice>,
    val offerPercentiles: OfferPercentiles?,
    val distanceMeters: Long?,
    val tankFillingCost: BigDecimal?,
    val drivingToStationCost: BigDecimal?,
    val isFavorite: Boolean,
) {
    val address get() = gasStation.address
    val latitude get() = gasStation.lat.toDouble()
    val longitude get() = gasStation.lng.toDouble()
    val municipality get() = gasStation.municipality
    val stationId get() = gasStation.stationId
    val stationName get() = gasStation.stationName
    val operationHours get() = gasStation.operationHours
    val postalCode get() = gasStation.postalCode
    /**
     * Lowercases the province, then title-cases only the first character, so "MADRID" gives
     * "Madrid" but "LA RIOJA" gives "La rioja".
     */
    val capitalizedProvince get() = gasStation.province.lowercase()
        .replaceFirstChar(Char::titlecaseChar)
    /**
     * The comparison ignores case, so both "R" and "r" match.
     */
    val isTypeR get() = gasStation.type.lowercase() == "r"

    /**
     * Keeps the products whose fuel type matches, then returns the lowest-priced one. Returns null
     * when nothing matches.
     */
    fun findCheapestOffer(fuelType: FuelType): ProductTypeAndPrice? =
        offer.filter { it.productType.fuelType == fuelType}
            .minByOrNull(ProductTypeAndPrice::price)
}
