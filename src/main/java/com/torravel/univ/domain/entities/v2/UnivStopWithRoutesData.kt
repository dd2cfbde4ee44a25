/*
 * Describes one stop with its agency-and-type configuration and a list of routes, for kotlinx
 * serialization.
 */
package com.torravel.univ.domain.entities.v2

import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivStop
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields encode under the keys c, s and r, so renaming a property leaves the encoded form
 * unchanged.
 */
@Serializable
data class UnivStopWithRoutesData(
    @SerialName("c")
    val configuration: UnivAgencyAndType,

    @SerialName("s")
    val stop: UnivStop,

    @SerialName("r")
    val routes: List<UnivRoute2>,
)
