package com.torravel.gasentities.domain.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents information related to a certain GasStation.
 *
 * @property stationId Represents the gas station ID.
 * @property stationName Represents the gas station name.
 * @property operationHours Represents the gas station operation hours.
 * @property margin Represents the gas station margin.
 * @property remision Represents the gas station remission.
 * @property type Represents the gas station type.
 * @property lat Represents the gas station latitude.
 * @property lng Represents the gas station longitude.
 * @property geoHash Represents the gas station geoHash.
 * @property address Represents the address of gas station.
 * @property postalCode Represents the gas station postal code.
 * @property locality Represents the gas station locality.
 * @property municipality Represents the gas station municipality.
 * @property province Represents the gas station province.
 * @property municipalityId Represents the municipality ID.
 * @property provinceId Represents the province ID.
 * @property regionId Represents the region ID.
 * @property priceBioDiesel Represents the price of bio-diesel fuel.
 * @property priceBioEthanol Represents the price of bio-ethanol fuel.
 * @property priceCompressedNaturalGas Represents the price of compressed natural gas.
 * @property priceLiquidNaturalGas Represents the price of liquid natural gas.
 * @property priceLiquidPetrolGasses Represents the price of liquid petrol gasses.
 * @property priceDieselA Represents the price of diesel A fuel.
 * @property priceDieselB Represents the price of diesel B fuel.
 * @property priceDieselPremium Represents the price of diesel premium fuel.
 * @property priceUnleaded95E5 Represents the price of 95E5 gasoline fuel.
 * @property priceUnleaded95E10 Represents the price of 95E10 gasoline fuel.
 * @property priceUnleaded98E5 Represents the price of 98E5 gasoline fuel.
 * @property priceUnleaded98E10 Represents the price of 98E10 gasoline fuel.
 * @property priceHydrogen Represents the price of hydrogen fuel.
 */
@Serializable
data class GasStation(
    @SerialName("sid") val stationId: String,
    @SerialName("sn") val stationName: String,
    @SerialName("oh") val operationHours: String,
    @SerialName("mg") val margin: String,
    @SerialName("rm") val remision: String,
    @SerialName("t") val type: String,
    @SerialName("lat") val lat: String,
    @SerialName("lng") val lng: String,
    @SerialName("gh") val geoHash: String,
    @SerialName("add") val address: String,
    @SerialName("pc") val postalCode: String,
    @SerialName("l") val locality: String,
    @SerialName("m") val municipality: String,
    @SerialName("p") val province: String,
    @SerialName("mid") val municipalityId: String,
    @SerialName("pid") val provinceId: String,
    @SerialName("rid") val regionId: String,
    @SerialName("pbd") val priceBioDiesel: String? = null,
    @SerialName("pbe") val priceBioEthanol: String? = null,
    @SerialName("pcng") val priceCompressedNaturalGas: String? = null,
    @SerialName("plng") val priceLiquidNaturalGas: String? = null,
    @SerialName("plpg") val priceLiquidPetrolGasses: String? = null,
    @SerialName("pda") val priceDieselA: String? = null,
    @SerialName("pdb") val priceDieselB: String? = null,
    @SerialName("pdp") val priceDieselPremium: String? = null,
    @SerialName("p95e5") val priceUnleaded95E5: String? = null,
    @SerialName("p95e10") val priceUnleaded95E10: String? = null,
    @SerialName("p98e5") val priceUnleaded98E5: String? = null,
    @SerialName("p98e10") val priceUnleaded98E10: String? = null,
    @SerialName("ph") val priceHydrogen: String? = null,
)
