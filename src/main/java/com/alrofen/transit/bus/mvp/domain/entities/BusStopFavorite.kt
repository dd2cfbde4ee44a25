/*
 * A bus stop favorite whose id Gson reads and writes under the JSON key "i".
 */
package com.alrofen.transit.bus.mvp.domain.entities

import com.google.gson.annotations.SerializedName
import com.alrofen.transit.shared.mvp.domain.entities.contracts.IFavorite

data class BusStopFavorite(@field:SerializedName("i") override val id: String) : IFavorite
