package com.torravel.univ.domain.entities

import moshi.JsonAdapter
import moshi.JsonReader
import moshi.JsonWriter
import moshi.Moshi
import moshi.Types
import moshiutil.Util

class UnivModelTripJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UnivModelTrip>() {
  /**
   * The when branches match on this index order: 0 is "ri" and 4 is "shi". Reordering the keys
   * breaks that mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ri", "d", "h", "sis", "shi")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "routeAgencyAndIdString")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(),
      "directionId")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "stopsAgencyAndIdStrings")

  private val shapeAgencyAndIdAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "shapeAgencyAndId")

  override fun fromJson(reader: JsonReader): UnivModelTrip {
    reader.b()

    var routeAgencyAndIdString: String? = null
    // Nullable locals tell an absent key apart from a real value such as direction 0.
    var directionId: Int? = null
    var head: String? = null
    var stopsAgencyAndIdStrings: List<String>? = null
    var shapeAgencyAndId: String? = null
    while (reader.h()) {
      when (reader.Y(options)) {
        // An explicit JSON null for a required key fails here. An absent key only fails when the
        // trip is built.
        0 -> routeAgencyAndIdString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("routeAgencyAndIdString", "ri", reader)

        1 -> directionId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("directionId", "d", reader)

        2 -> head = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("head", "h", reader)

        3 -> stopsAgencyAndIdStrings = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopsAgencyAndIdStrings", "sis", reader)

        // This is the only optional key, so a null value and an absent key both leave
        // shapeAgencyAndId null.
        4 -> shapeAgencyAndId = shapeAgencyAndIdAdapter.fromJson(reader)

        -1 -> {
          // Unknown name, skip it.
          reader.a0()
          reader.b0()
        }
      }
    }
    reader.f()
    return UnivModelTrip(
        routeAgencyAndIdString = routeAgencyAndIdString ?: throw Util.missingProperty("routeAgencyAndIdString", "ri", reader),
        directionId = directionId ?: throw Util.missingProperty("directionId", "d", reader),
        head = head ?: throw Util.missingProperty("head", "h", reader),
        stopsAgencyAndIdStrings = stopsAgencyAndIdStrings ?: throw Util.missingProperty("stopsAgencyAndIdStrings", "sis", reader),
        shapeAgencyAndId = shapeAgencyAndId
    )
  }

  override fun toJson(writer: JsonWriter, value_: UnivModelTrip?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.b()
    writer.j("ri")
    stringAdapter.toJson(writer, value_.routeAgencyAndIdString)
    writer.j("d")
    intAdapter.toJson(writer, value_.directionId)
    writer.j("h")
    stringAdapter.toJson(writer, value_.head)
    writer.j("sis")
    listOfStringAdapter.toJson(writer, value_.stopsAgencyAndIdStrings)
    writer.j("shi")
    shapeAgencyAndIdAdapter.toJson(writer, value_.shapeAgencyAndId)
    writer.h()
  }

  /**
   * Capacity 35 is the exact length of "GeneratedJsonAdapter(UnivModelTrip)": 21 + 13 + 1.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("UnivModelTrip").append(')')
  }
}
