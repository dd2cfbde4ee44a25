/*
 * Describes a trip with three legs, each with its line, departure and arrival times, decoded by
 * Gson from short keys numbered by leg.
 */
package com.alrofen.transit.lorlazo.mvp.domain.entities

import com.google.gson.annotations.SerializedName

class LorlazoDoubleTransferTripV2(
    @SerializedName("l") val line: String,
    @SerializedName("dT") val departureTime: String,
    @SerializedName("aT") val arrivalTime: String,
    @SerializedName("l2") val line2: String,
    @SerializedName("dT2") val departureTime2: String,
    @SerializedName("aT2") val arrivalTime2: String,
    @SerializedName("l3") val line3: String,
    @SerializedName("dT3") val departureTime3: String,
    @SerializedName("aT3") val arrivalTime3: String,
)
