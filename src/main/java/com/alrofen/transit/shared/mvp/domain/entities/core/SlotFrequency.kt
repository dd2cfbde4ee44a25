/*
 * Holds a start and end time as strings with a seconds count, named by short JSON keys.
 */
package com.alrofen.transit.shared.mvp.domain.entities.core

import com.google.gson.annotations.SerializedName

data class SlotFrequency(@field:SerializedName("st") val startTime: String,
                         @field:SerializedName("et") val endTime: String,
                         @field:SerializedName("s") val seconds: Int)
