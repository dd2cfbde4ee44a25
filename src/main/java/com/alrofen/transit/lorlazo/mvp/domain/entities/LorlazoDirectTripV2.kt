package com.alrofen.transit.lorlazo.mvp.domain.entities

import com.google.gson.annotations.SerializedName as c_2

/**
 * One direct trip. All times stay as the strings received.
 */
data class LorlazoDirectTripV2(
    @c_2("l") val line: String,
    @c_2("dT") val departureTime: String,
    @c_2("aT") val arrivalTime: String,
    @c_2("eT") val elapsedTime: String,
    @c_2("c") val civis: Boolean,
)
