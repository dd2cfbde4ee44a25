/*
 * Holds one direct trip as Gson decodes it from short JSON keys; every time value stays a string.
 */
package com.alrofen.transit.lorlazo.mvp.domain.entities

import com.google.gson.annotations.SerializedName

data class LorlazoDirectTripV2(
    @SerializedName("l") val line: String,
    @SerializedName("dT") val departureTime: String,
    @SerializedName("aT") val arrivalTime: String,
    @SerializedName("eT") val elapsedTime: String,
    @SerializedName("c") val civis: Boolean,
)
