/*
 * Bundles stop-and-routes data with a list of simple real-time entries; fields encode under their
 * Kotlin property names.
 */
package com.torravel.univ.domain.entities.v2

import kotlinx.serialization.Serializable

@Serializable
data class UnivStopRoutesSimpleRealTimes(
    val stopWithRoutesData: UnivStopWithRoutesData,
    val stopRoutesSimpleRealTimesList: List<UnivStopInRouteSimpleRealTime>,
)
