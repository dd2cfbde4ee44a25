package com.alrofen.transit.shared.mvp.domain.entities.core

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both times stay raw strings. Nothing here parses them or checks that start comes before end.
 */
data class SlotFrequency(@field:c_2("st") val startTime: String,
                         @field:c_2("et") val endTime: String,
                         @field:c_2("s") val seconds: Int)
