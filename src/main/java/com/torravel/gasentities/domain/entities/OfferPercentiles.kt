package com.torravel.gasentities.domain.entities

import kotlinx.serialization.Serializable

/** Price bands of a region: the 20th, 40th, 60th and 80th percentile of one product's prices. */
@Serializable
data class PricePercentiles(
    val percentile20: Double,
    val percentile40: Double,
    val percentile60: Double,
    val percentile80: Double,
)

/** The region's price bands per product; null for a product no station of the region sells. */
@Serializable
data class OfferPercentiles(
    val pricePercentilesBioDiesel: PricePercentiles? = null,
    val pricePercentilesBioEthanol: PricePercentiles? = null,
    val pricePercentilesCompressedNaturalGas: PricePercentiles? = null,
    val pricePercentilesLiquidNaturalGas: PricePercentiles? = null,
    val pricePercentilesLiquidPetrolGasses: PricePercentiles? = null,
    val pricePercentilesDieselA: PricePercentiles? = null,
    val pricePercentilesDieselB: PricePercentiles? = null,
    val pricePercentilesDieselPremium: PricePercentiles? = null,
    val pricePercentilesUnleaded95E5: PricePercentiles? = null,
    val pricePercentilesUnleaded95E10: PricePercentiles? = null,
    val pricePercentilesUnleaded98E5: PricePercentiles? = null,
    val pricePercentilesUnleaded98E10: PricePercentiles? = null,
)

/** A station's daily prices per product, oldest first; null for a product it doesn't sell. */
@Serializable
data class OfferPricesHistoric(
    val pricesHistoricBioDiesel: List<Double>? = null,
    val pricesHistoricBioEthanol: List<Double>? = null,
    val pricesHistoricCompressedNaturalGas: List<Double>? = null,
    val pricesHistoricLiquidNaturalGas: List<Double>? = null,
    val pricesHistoricLiquidPetrolGasses: List<Double>? = null,
    val pricesHistoricDieselA: List<Double>? = null,
    val pricesHistoricDieselB: List<Double>? = null,
    val pricesHistoricDieselPremium: List<Double>? = null,
    val pricesHistoricUnleaded95E5: List<Double>? = null,
    val pricesHistoricUnleaded95E10: List<Double>? = null,
    val pricesHistoricUnleaded98E5: List<Double>? = null,
    val pricesHistoricUnleaded98E10: List<Double>? = null,
)
