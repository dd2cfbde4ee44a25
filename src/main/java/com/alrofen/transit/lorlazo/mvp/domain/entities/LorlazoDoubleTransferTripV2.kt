package com.alrofen.transit.lorlazo.mvp.domain.entities

import com.google.gson.annotations.SerializedName as c_2

/**
 * A trip with three legs. Fields suffixed 2 and 3 describe the later legs. This is not a data
 * class, so equality is by reference.
 */
class LorlazoDoubleTransferTripV2(
    @c_2("l") val line: String,
    @c_2("dT") val departureTime: String,
    @c_2("aT") val arrivalTime: String,
    @c_2("l2") val line2: String,
    @c_2("dT2") val departureTime2: String,
    @c_2("aT2") val arrivalTime2: String,
    @c_2("l3") val line3: String,
    @c_2("dT3") val departureTime3: String,
    @c_2("aT3") val arrivalTime3: String,
)
