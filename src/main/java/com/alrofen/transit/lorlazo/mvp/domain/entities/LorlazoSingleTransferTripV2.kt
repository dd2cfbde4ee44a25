package com.alrofen.transit.lorlazo.mvp.domain.entities

import com.google.gson.annotations.SerializedName as c_2

/**
 * First leg has unsuffixed fields, second leg "2"; times stay unparsed strings.
 */
data class LorlazoSingleTransferTripV2(
        @c_2("l") val line: String,
        @c_2("dT") val departureTime: String,
        @c_2("aT") val arrivalTime: String,
        @c_2("l2") val line2: String,
        @c_2("dT2") val departureTime2: String,
        @c_2("aT2") val arrivalTime2: String,
        @c_2("eT") val elapsedTime: String)
