/*
 * Defines the fixed set of fuels, each a singleton with a numeric id and marker interfaces that
 * group it by family.
 */
package com.torravel.submodulegas.domain.entities

/**
 * Ids run 1 to 10 and are unique, so a new fuel must take an unused id.
 */
sealed class FuelType(val id: Int) {
    object BioDiesel : FuelType(1), Diesel, Bio
    object BioEthanol : FuelType(2), Ethanol, Bio
    object CompressedNaturalGas : FuelType(3), Gas
    object LiquidNaturalGas : FuelType(4), Gas
    object LiquidPetrolGasses : FuelType(5), Gas
    object DieselA : FuelType(6), Diesel
    object DieselPremium : FuelType(7), Diesel
    object DieselB : FuelType(8), Diesel
    object Unleaded95 : FuelType(9), Unleaded, Octane95
    object Unleaded98 : FuelType(10), Unleaded, Octane98
}
