/*
 * Turns a GasStation into the UiGasStation model the UI shows. Each price field, stored as text,
 * is parsed into a typed ProductTypeAndPrice entry. The caller's percentiles, distance, costs and
 * favourite flag pass through unchanged. Nothing is shared between calls, since each call builds
 * its own fresh price list.
 */
package app.gasstation.ui

import com.torravel.gasentities.domain.entities.GasStation
import com.torravel.gasentities.domain.entities.OfferPercentiles
import com.torravel.submodulegas.domain.entities.ProductType
import com.torravel.submodulegas.domain.entities.ProductTypeAndPrice
import java.math.BigDecimal

/**
 * Every argument besides the receiver is optional, so callers without distance or cost data get
 * nulls and isFavorite false. None of those values is computed here.
 */
fun GasStation.toStationOffer(
    offerPercentiles: OfferPercentiles? = null,
    distanceMeters: Long? = null,
    tankFillingCost: BigDecimal? = null,
    drivingToStationCost: BigDecimal? = null,
    isFavorite: Boolean = false
): UiGasStation {
    // Prices use a decimal comma; only non-blank ones are listed
    val prices = mutableListOf<ProductTypeAndPrice>()
    // A value like "1,459" becomes "1.459", and BigDecimal keeps its scale of three. Every comma
    // is swapped, so "1.234,5" becomes "1.234.5". BigDecimal then throws NumberFormatException,
    // and the whole conversion fails instead of skipping that product.
    if (!this.priceBioDiesel.isNullOrBlank()) {
        prices.add(
            ProductTypeAndPrice(
                ProductType.BioDiesel,
                BigDecimal(this.priceBioDiesel!!.replace(',', '.'))
            )
        )
    }

    if (!this.priceBioEthanol.isNullOrBlank()) {
        prices.add(
            ProductTypeAndPrice(
                ProductType.BioEthanol,
                BigDecimal(this.priceBioEthanol!!.replace(',', '.'))
            )
        )
    }

    if (!this.priceUnleaded95E5.isNullOrBlank()) {
        prices.add(
            ProductTypeAndPrice(
                ProductType.Unleaded95E5,
                BigDecimal(this.priceUnleaded95E5!!.replace(',', '.'))
            )
        )
    }

    if (!this.priceUnleaded95E10.isNullOrBlank()) {
        prices.add(
            ProductTypeAndPrice(
                ProductType.Unleaded95E10,
                BigDecimal(this.priceUnleaded95E10!!.replace(',', '.'))
            )
        )
    }

    if (!this.priceUnleaded98E5.isNullOrBlank()) {
        prices.add(
            ProductTypeAndPrice(
                ProductType.Unleaded98E5,
                BigDecimal(this.priceUnleaded98E5!!.replace(',', '.'))
            )
        )
    }

    if (!this.priceUnleaded98E10.isNullOrBlank()) {
        prices.add(
            ProductTypeAndPrice(
                ProductType.Unleaded98E10,
                BigDecimal(this.priceUnleaded98E10!!.replace(',', '.'))
            )
        )
    }

    if (!this.priceCompressedNaturalGas.isNullOrBlank()) {
        prices.add(
            ProductTypeAndPrice(
                ProductType.CompressedNaturalGas,
                BigDecimal(this.priceCompressedNaturalGas!!.replace(',', '.'))
            )
        )
    }

    if (!this.priceDieselA.isNullOrBlank()) {
        prices.add(
            ProductTypeAndPrice(
                ProductType.DieselA,
                BigDecimal(this.priceDieselA!!.replace(',', '.'))
            )
        )
    }

    if (!this.priceDieselB.isNullOrBlank()) {
        prices.add(
            ProductTypeAndPrice(
                ProductType.DieselB,
                BigDecimal(this.priceDieselB!!.replace(',', '.'))
            )
        )
    }

    if (!this.priceDieselPremium.isNullOrBlank()) {
        prices.add(
            ProductTypeAndPrice(
                ProductType.DieselPremium,
                BigDecimal(this.priceDieselPremium!!.replace(',', '.'))
            )
        )
    }

    if (!this.priceLiquidNaturalGas.isNullOrBlank()) {
        prices.add(
            ProductTypeAndPrice(
                ProductType.LiquidNaturalGas,
                BigDecimal(this.priceLiquidNaturalGas!!.replace(',', '.'))
            )
        )
    }

    // Entries appear in the order of these checks, BioDiesel first and LiquidPetrolGasses last,
    // not sorted by price or type.
    if (!this.priceLiquidPetrolGasses.isNullOrBlank()) {
        prices.add(
            ProductTypeAndPrice(
                ProductType.LiquidPetrolGasses,
                BigDecimal(this.priceLiquidPetrolGasses!!.replace(',', '.'))
            )
        )
    }

    // If every price is null or blank, offer is an empty list rather than null. toList copies the
    // builder, so the UI model holds a read-only list.
    return UiGasStation(
        gasStation = this,
        offer = prices.toList(),
        offerPercentiles = offerPercentiles,
        distanceMeters = distanceMeters,
        tankFillingCost = tankFillingCost,
        drivingToStationCost = drivingToStationCost,
        isFavorite = isFavorite
    )
}
