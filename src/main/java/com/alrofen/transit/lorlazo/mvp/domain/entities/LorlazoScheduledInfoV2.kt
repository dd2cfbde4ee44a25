package com.alrofen.transit.lorlazo.mvp.domain.entities

import com.google.gson.annotations.SerializedName as c_2

data class LorlazoScheduledInfoV2(
        @c_2("oId") val originId: String,
        @c_2("dId") val destinationId: String,
        @c_2("d") val date: String,
        @c_2("rT") val routeType: RouteTypeV2) {

    /**
     * Stateless objects, so a when over RouteTypeV2 can be exhaustive without else.
     */
    sealed class RouteTypeV2 {
        object Direct : RouteTypeV2()
        object SingleTransfer : RouteTypeV2()
        object DoubleTransfer : RouteTypeV2()
    }

    @c_2("dT") var directTrips: MutableList<LorlazoDirectTripV2> = ArrayList()
    @c_2("sTT") var singleTransferTrips: MutableList<LorlazoSingleTransferTripV2> = ArrayList()
    @c_2("dTT") var doubleTransferTrips: MutableList<LorlazoDoubleTransferTripV2> = ArrayList()
    @c_2("tfs") var transfers: MutableList<String> = ArrayList()

    val formattedDate: String
        get() {
            // Reads date as yyyyMMdd and needs at least eight characters, or substring throws;
            // "12345678" gives "78/56/34".
            val day = date.substring(6, 8)
            val month = date.substring(4, 6)
            val year = date.substring(2, 4)
            return "$day/$month/$year"
        }
}
