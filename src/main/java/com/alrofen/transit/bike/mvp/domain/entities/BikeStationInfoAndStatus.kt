/*
 * Pairs a station's fixed info with a status that may be null or reassigned.
 */
package com.alrofen.transit.bike.mvp.domain.entities

data class BikeStationInfoAndStatus(
    val bikeStationInfo: BikeStationInfo,
    var bikeStationStatus: BikeStationStatus?
)
