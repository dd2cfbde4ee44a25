/*
 * Pairs a product with its price and ranks that price against percentile thresholds from
 * OfferPercentiles. getRelativePrice first picks the PricePercentiles for the product. It then
 * compares the price with the 20th, 40th, 60th and 80th percentile values in that order and
 * returns the band of the first threshold the price does not exceed.
 */
package com.torravel.submodulegas.domain.entities

import com.torravel.gasentities.domain.entities.OfferPercentiles
import com.torravel.gasentities.domain.entities.PricePercentiles
import java.math.BigDecimal

data class ProductTypeAndPrice(val productType: ProductType, val price: BigDecimal) {
    /**
     * Covers every ProductType without an else branch, so a new product does not compile until it
     * is mapped here.
     */
    private fun getPercentilesForProductType(offerPercentiles: OfferPercentiles): PricePercentiles? {
        return when (this.productType) {
            ProductType.BioDiesel -> offerPercentiles.pricePercentilesBioDiesel
            ProductType.BioEthanol -> offerPercentiles.pricePercentilesBioEthanol
            ProductType.CompressedNaturalGas -> offerPercentiles.pricePercentilesCompressedNaturalGas
            ProductType.DieselA -> offerPercentiles.pricePercentilesDieselA
            ProductType.DieselB -> offerPercentiles.pricePercentilesDieselB
            ProductType.DieselPremium -> offerPercentiles.pricePercentilesDieselPremium
            ProductType.LiquidNaturalGas -> offerPercentiles.pricePercentilesLiquidNaturalGas
            ProductType.LiquidPetrolGasses -> offerPercentiles.pricePercentilesLiquidPetrolGasses
            ProductType.Unleaded95E10 -> offerPercentiles.pricePercentilesUnleaded95E10
            ProductType.Unleaded95E5 -> offerPercentiles.pricePercentilesUnleaded95E5
            ProductType.Unleaded98E10 -> offerPercentiles.pricePercentilesUnleaded98E10
            ProductType.Unleaded98E5 -> offerPercentiles.pricePercentilesUnleaded98E5
        }
    }

    fun getRelativePrice(offerPercentiles: OfferPercentiles): RelativePrice {
        val percentiles = this.getPercentilesForProductType(offerPercentiles)
        return when {
            // A product with no percentiles is ranked Cheapest.
            percentiles == null -> RelativePrice.Cheapest

            // Each threshold becomes a BigDecimal from its string form. Because the test is <=, a
            // price equal to a threshold falls in the lower band.
            this.price <= BigDecimal(percentiles.percentile20.toString())
            -> RelativePrice.Cheapest

            this.price <= BigDecimal(percentiles.percentile40.toString())
            -> RelativePrice.Cheap

            this.price <= BigDecimal(percentiles.percentile60.toString())
            -> RelativePrice.Median

            // With thresholds 1.40, 1.45, 1.50 and 1.55, a price of 1.45 is Cheap and a price of
            // 1.56 is MostExpensive.
            this.price <= BigDecimal(percentiles.percentile80.toString())
            -> RelativePrice.Expensive

            else
            -> RelativePrice.MostExpensive
        }
    }
}
