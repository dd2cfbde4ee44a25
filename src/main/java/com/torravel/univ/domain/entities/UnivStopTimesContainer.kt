/*
 * Holds stop-time lists per trip, keyed by trip id strings, together with a config and a date
 * string, and is serializable by both kotlinx.serialization and Moshi. A transient lazy map
 * re-keys the same lists by parsed UnivAgencyAndId on first access. Equality, hashing and toString
 * use only the three constructor values, so that cache never affects them.
 */
package com.torravel.univ.domain.entities

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@com.squareup.moshi.JsonClass(generateAdapter = true)
class UnivStopTimesContainer (
    val serializableLightTrip2StopTimesMap: Map<String, List<UnivStopTime>>,
    val config: UnivAgencyAndType,
    val dateString: String) {

    // Same stop times, keyed by the parsed id instead of its string form.
    @Transient
    private val stopTimesById : Map<UnivAgencyAndId, List<UnivStopTime>> by lazy {
        // LinkedHashMap keeps the source map's key order; if two strings produce equal ids, the
        // later put replaces the earlier one.
        val map = LinkedHashMap<UnivAgencyAndId, List<UnivStopTime>>()
        serializableLightTrip2StopTimesMap.keys.forEach { tripIdString ->
            map.put(UnivAgencyAndId(tripIdString), serializableLightTrip2StopTimesMap.getValue(tripIdString))
        }
        map
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is UnivStopTimesContainer) return false
        if(this.serializableLightTrip2StopTimesMap != other.serializableLightTrip2StopTimesMap) return false
        if(this.config != other.config) return false
        if(this.dateString != other.dateString) return false
        return true
    }

    /**
     * Combines the same three fields that equals compares, so equal containers get equal hashes.
     */
    override fun hashCode(): Int {
        var result = serializableLightTrip2StopTimesMap.hashCode()
        result = 31 * result + config.hashCode()
        result = 31 * result + dateString.hashCode()
        return result
    }

    override fun toString(): String {
        return "UnivStopTimesContainer(serializableLightTrip2StopTimesMap=$serializableLightTrip2StopTimesMap, config=$config, dateString=$dateString)"
    }

}
