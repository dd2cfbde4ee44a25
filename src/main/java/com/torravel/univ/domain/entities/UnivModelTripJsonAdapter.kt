/*
 * Reads and writes UnivModelTrip as a Moshi JSON object keyed by ri, d, h, sis and shi. Each field
 * has its own adapter, built once in the constructor. fromJson accepts fields in any order and
 * matches each name to an index in options. toJson always writes all five fields in a fixed order.
 * Required fields fail when they are JSON null or absent, while shi may be either.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UnivModelTripJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UnivModelTrip>() {
  /**
   * The index order must match the when branches in fromJson: position 0 is ri, through position 4
   * for shi.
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
    reader.beginObject()

    var routeAgencyAndIdString: String? = null
    // These nullable locals also record which fields were seen: a field still null after the loop
    // never appeared in the input.
    var directionId: Int? = null
    var head: String? = null
    var stopsAgencyAndIdStrings: List<String>? = null
    var shapeAgencyAndId: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> routeAgencyAndIdString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("routeAgencyAndIdString", "ri", reader)

        1 -> directionId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("directionId", "d", reader)

        2 -> head = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("head", "h", reader)

        3 -> stopsAgencyAndIdStrings = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopsAgencyAndIdStrings", "sis", reader)

        // There is no null check because shi is optional, so a JSON null and a missing key both
        // leave shapeAgencyAndId null.
        4 -> shapeAgencyAndId = shapeAgencyAndIdAdapter.fromJson(reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required field still null here was never present, and missingProperty reports both its
    // Kotlin name and its JSON key. If a key appears twice, the later value overwrites the earlier
    // one.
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
    writer.beginObject()
    writer.name("ri")
    stringAdapter.toJson(writer, value_.routeAgencyAndIdString)
    writer.name("d")
    intAdapter.toJson(writer, value_.directionId)
    writer.name("h")
    stringAdapter.toJson(writer, value_.head)
    writer.name("sis")
    listOfStringAdapter.toJson(writer, value_.stopsAgencyAndIdStrings)
    writer.name("shi")
    shapeAgencyAndIdAdapter.toJson(writer, value_.shapeAgencyAndId)
    writer.endObject()
  }

  /**
   * 35 is only the starting builder capacity. It matches the output length exactly: 21 chars for
   * GeneratedJsonAdapter(, 13 for UnivModelTrip and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("UnivModelTrip").append(')')
  }
}
