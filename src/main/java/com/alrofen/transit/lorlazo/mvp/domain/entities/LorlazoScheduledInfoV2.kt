/*
 * Describes a scheduled-trip query from an origin to a destination on a date, with a route type
 * and mutable Gson-mapped lists of direct, one-transfer and two-transfer trips plus transfer
 * strings.
 */
package com.alrofen.transit.lorlazo.mvp.domain.entities

import com.google.gson.annotations.SerializedName

data class LorlazoScheduledInfoV2(
        @SerializedName("oId") val originId: String,
        @SerializedName("dId") val destinationId: String,
        @SerializedName("d") val date: String,
        @SerializedName("rT") val routeType: RouteTypeV2) {

    sealed class RouteTypeV2 {
        object Direct : RouteTypeV2()
        object SingleTransfer : RouteTypeV2()
        object DoubleTransfer : RouteTypeV2()
    }

    /**
     * All four lists start empty and are vars, so callers can fill or replace them after
     * construction.
     */
    @SerializedName("dT") var directTrips: MutableList<LorlazoDirectTripV2> = ArrayList()
    @SerializedName("sTT") var singleTransferTrips: MutableList<LorlazoSingleTransferTripV2> = ArrayList()
    @SerializedName("dTT") var doubleTransferTrips: MutableList<LorlazoDoubleTransferTripV2> = ArrayList()
    @SerializedName("tfs") var transfers: MutableList<String> = ArrayList()

    val formattedDate: String
        get() {
            // Treats date as at least eight characters and rebuilds it as day/month/two-digit
            // year: "12345678" gives "78/56/34", and a shorter value throws.
            val day = date.substring(6, 8)
            val month = date.substring(4, 6)
            val year = date.substring(2, 4)
            return "$day/$month/$year"
        }
}
