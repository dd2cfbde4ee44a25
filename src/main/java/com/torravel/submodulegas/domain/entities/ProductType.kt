/*
 * Defines the sellable products, each wrapping one FuelType. Each unleaded fuel splits into an E5
 * and an E10 product, so twelve products map onto ten fuel types.
 */
package com.torravel.submodulegas.domain.entities

/**
 * Being sealed lets ProductTypeAndPrice match every object in a when without an else branch, so
 * adding an object forces that match to be updated.
 */
sealed class ProductType (val fuelType: FuelType) {
    object BioDiesel: ProductType(FuelType.BioDiesel)
    object BioEthanol: ProductType(FuelType.BioEthanol)
    object CompressedNaturalGas: ProductType(FuelType.CompressedNaturalGas)
    object LiquidNaturalGas: ProductType(FuelType.LiquidNaturalGas)
    object LiquidPetrolGasses: ProductType(FuelType.LiquidPetrolGasses)
    object DieselA: ProductType(FuelType.DieselA)
    object DieselPremium: ProductType(FuelType.DieselPremium)
    object DieselB: ProductType(FuelType.DieselB)
    /**
     * Unleaded95E5 and Unleaded95E10 share FuelType.Unleaded95, so fuelType alone cannot tell them
     * apart.
     */
    object Unleaded95E5: ProductType(FuelType.Unleaded95), E5
    object Unleaded95E10: ProductType(FuelType.Unleaded95), E10
    object Unleaded98E5: ProductType(FuelType.Unleaded98), E5
    object Unleaded98E10: ProductType(FuelType.Unleaded98), E10
}
