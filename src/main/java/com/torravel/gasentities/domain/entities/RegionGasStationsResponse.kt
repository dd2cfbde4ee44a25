/*
 * Describes one region's gas stations with their offer percentiles and a Long timestamp, decoded
 * from compact serialized field names.
 */
package com.torravel.gasentities.domain.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegionGasStationsResponse(
    @SerialName("r")
    val regionId: String,
    @SerialName("t")
    val dataUnixTime: Long,
    @SerialName("s")
    val gasStations: List<GasStation>,
    @SerialName("op")
    val offerPercentiles: OfferPercentiles
)
