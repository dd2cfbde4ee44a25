/*
 * Holds one Gson-mapped journey with a single transfer: the line, departure time and arrival time
 * for each of two legs, plus an elapsed time, all kept as text.
 */
package com.alrofen.transit.lorlazo.mvp.domain.entities

import com.google.gson.annotations.SerializedName

data class LorlazoSingleTransferTripV2(
        @SerializedName("l") val line: String,
        @SerializedName("dT") val departureTime: String,
        @SerializedName("aT") val arrivalTime: String,
        @SerializedName("l2") val line2: String,
        @SerializedName("dT2") val departureTime2: String,
        @SerializedName("aT2") val arrivalTime2: String,
        @SerializedName("eT") val elapsedTime: String)
