package app.fuel

import app.gasstation.ui.UiGasStation
import com.torravel.gasentities.domain.entities.OfferPricesHistoric
import com.torravel.submodulegas.domain.entities.FuelType
import com.torravel.submodulegas.domain.entities.ProductType

/**
 * Stateless helpers that turn historic and current offer data into product types.
 */
internal object GasStationsHistoricMapper {

    /**
     * Extracts all available [ProductType] entries from an [OfferPricesHistoric]
     * instance. Only product types with non-null price history are included.
     *
     * @param historic The historic pricing data to extract product types from.
     * @return A list of available [ProductType] entries.
     */
    fun productTypesOf(historic: OfferPricesHistoric): List<ProductType> =
        collectProductTypes(historic)

    /**
     * Compares the current prices of the E5 and E10 variants for the given
     * [gasStation] and returns the cheaper [ProductType].
     *
     * [FuelType.Unleaded95] compares the Unleaded95 variants; any other
     * fuel type compares the Unleaded98 variants.
     *
     * @param gasStation The [UiGasStation] whose current offer prices are compared.
     * @param type The user's selected [FuelType], used to determine which
     *             pair of product types to compare.
     * @return The [ProductType] with the lowest current price among the
     *         applicable variants, or the E5 variant when no price is known.
     */
    fun cheapestProductType(
        gasStation: UiGasStation,
        type: FuelType,
    ): ProductType = comparePrices(gasStation, type)

    /**
     * The order is fixed, not taken from the data: Unleaded95, then Unleaded98, then the rest. The
     * result is empty when every history is null.
     */
    private fun collectProductTypes(historic: OfferPricesHistoric): List<ProductType> = buildList {
        if (historic.pricesHistoricUnleaded95E5 != null) add(ProductType.Unleaded95E5)
        if (historic.pricesHistoricUnleaded95E10 != null) add(ProductType.Unleaded95E10)
        if (historic.pricesHistoricUnleaded98E5 != null) add(ProductType.Unleaded98E5)
        if (historic.pricesHistoricUnleaded98E10 != null) add(ProductType.Unleaded98E10)
        if (historic.pricesHistoricBioDiesel != null) add(ProductType.BioDiesel)
        if (historic.pricesHistoricBioEthanol != null) add(ProductType.BioEthanol)
        if (historic.pricesHistoricDieselA != null) add(ProductType.DieselA)
        if (historic.pricesHistoricDieselB != null) add(ProductType.DieselB)
        if (historic.pricesHistoricDieselPremium != null) add(ProductType.DieselPremium)
        if (historic.pricesHistoricCompressedNaturalGas != null) add(ProductType.CompressedNaturalGas)
        if (historic.pricesHistoricLiquidNaturalGas != null) add(ProductType.LiquidNaturalGas)
        if (historic.pricesHistoricLiquidPetrolGasses != null) add(ProductType.LiquidPetrolGasses)
    }

    /**
     * An offer entry that is missing, or that has a null price, counts as no price. Example for
     * Unleaded95: E5 at 1.60 and E10 at 1.55 gives E10. With no price for either variant, the
     * result is E5.
     */
    private fun comparePrices(gasStation: UiGasStation, fuelType: FuelType): ProductType {
        return when (fuelType) {
            FuelType.Unleaded95 -> {
                val e5 = gasStation.offer
                    .find { it.productType == ProductType.Unleaded95E5 }
                    ?.price
                val e10 = gasStation.offer
                    .find { it.productType == ProductType.Unleaded95E10 }
                    ?.price
                // Equal prices fall to the else branch and give Unleaded95E10.
                when {
                    e5 != null && e10 == null -> ProductType.Unleaded95E5
                    e5 == null && e10 != null -> ProductType.Unleaded95E10
                    e5 != null && e10 != null -> if (e5 < e10) {
                        ProductType.Unleaded95E5
                    } else {
                        ProductType.Unleaded95E10
                    }

                    else -> ProductType.Unleaded95E5
                }
            }

            // Unleaded98 and every other fuel type
            else -> {
                val e10 = gasStation.offer
                    .find { it.productType == ProductType.Unleaded98E10 }
                    ?.price
                val e5 = gasStation.offer
                    .find { it.productType == ProductType.Unleaded98E5 }
                    ?.price
                // Here E10 wins only when strictly cheaper, so equal prices give Unleaded98E5. For
                // example, 1.70 and 1.70 gives E5, while E5 at 1.72 and E10 at 1.70 gives E10.
                when {
                    e5 != null && e10 == null -> ProductType.Unleaded98E5
                    e5 == null && e10 != null -> ProductType.Unleaded98E10
                    e5 != null && e10 != null -> if (e5 > e10) {
                        ProductType.Unleaded98E10
                    } else {
                        ProductType.Unleaded98E5
                    }

                    else -> ProductType.Unleaded98E5
                }
            }
        }
    }

}
