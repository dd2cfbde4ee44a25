/*
 * Holds trip lists grouped by service id string, along with a UnivAgencyAndType config and a date
 * string. The map is serialized under its own field name but exposed through a read-only getter. A
 * lazily built view re-keys it by UnivAgencyAndId.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonClass
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@JsonClass(generateAdapter = true)
class UnivLightTripsContainer(
    @SerialName("serializableServiceId2lightTripsMap")
    private val serializableServiceId2lightTripsMap: Map<String, List<UnivLightTrip>>,
    val config: UnivAgencyAndType,
    val dateString: String,
) {
  val serviceId2lightTripsMap: Map<String, List<UnivLightTrip>>
    get() = serializableServiceId2lightTripsMap

  // Same trips, keyed by the parsed service id
  val tripsByAgencyAndId: Map<UnivAgencyAndId, List<UnivLightTrip>> by lazy {
    // LinkedHashMap keeps the source map's key order, and lazy builds it only once, on first
    // access.
    LinkedHashMap<UnivAgencyAndId, List<UnivLightTrip>>().apply {
      for (serviceId in serviceId2lightTripsMap.keys) {
        // The key comes from the map's own key set, so the lookup finds an entry.
        put(UnivAgencyAndId(serviceId), serviceId2lightTripsMap[serviceId]!!)
      }
    }
  }
}
