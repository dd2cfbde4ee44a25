/*
 * Pairs one stop's identifiers and name with its list of per-route scheduled times, for kotlinx
 * serialization.
 */
package com.torravel.univ.domain.entities.v2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded data uses the short keys si, sh, sn and tl, not the property names.
 */
@Serializable
data class UnivStopRoutesScheduledTimes2(
    @SerialName("si")
    val stopAgencyAndIdString: String,

    @SerialName("sh")
    val stopHumanId: String,

    @SerialName("sn")
    val stopName: String,

    @SerialName("tl")
    val stopInRoutesScheduledTimesList: List<UnivStopInRouteScheduledTimes2>,
)
