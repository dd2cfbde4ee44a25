/*
 * Reads and writes UnivLightTrip as a JSON object with keys i, s, r and h, using Moshi's streaming
 * reader and writer. fromJson matches each name against a prebuilt options table and passes every
 * value to one shared String adapter. It builds the trip only after the closing brace, so keys may
 * come in any order. toJson always writes the four keys in the fixed order i, s, r, h.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnivLightTripJsonAdapter(moshi: Moshi) : JsonAdapter<UnivLightTrip>() {
  private val options: JsonReader.Options = JsonReader.Options.of("i", "s", "r", "h")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "agencyAndIdString")

  override fun fromJson(reader: JsonReader): UnivLightTrip {
    // These stay null until their key is read; a null left after the loop means the key never
    // appeared.
    var agencyAndIdString: String? = null
    var serviceAgencyAndIdString: String? = null
    var routeAgencyAndIdString: String? = null
    var head: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, for example 2 for "r", or -1 for any other
      // name.
      when (reader.selectName(options)) {
        -1 -> {
          // The name and then its value are skipped, so extra keys such as "x": 5 are ignored
          // rather than rejected.
          reader.skipName()
          reader.skipValue()
        }

        // A key that is present but holds JSON null fails here with unexpectedNull; a repeated key
        // overwrites the earlier value.
        0 -> agencyAndIdString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "agencyAndIdString", "i", reader)

        1 -> serviceAgencyAndIdString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "serviceAgencyAndIdString", "s", reader)

        2 -> routeAgencyAndIdString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "routeAgencyAndIdString", "r", reader)

        3 -> head = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("head", "h", reader)
      }
    }
    reader.endObject()
    // Each absent key raises missingProperty with both the property name and the JSON key, for
    // example "head"/"h".
    return UnivLightTrip(
        agencyAndIdString = agencyAndIdString ?: throw Util.missingProperty("agencyAndIdString",
            "i", reader),
        serviceAgencyAndIdString = serviceAgencyAndIdString ?: throw
            Util.missingProperty("serviceAgencyAndIdString", "s", reader),
        routeAgencyAndIdString = routeAgencyAndIdString ?: throw
            Util.missingProperty("routeAgencyAndIdString", "r", reader),
        head = head ?: throw Util.missingProperty("head", "h", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UnivLightTrip?) {
    // A null trip throws; nullable values need the nullSafe() wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("i")
    stringAdapter.toJson(writer, value_.agencyAndIdString)
    writer.name("s")
    stringAdapter.toJson(writer, value_.serviceAgencyAndIdString)
    writer.name("r")
    stringAdapter.toJson(writer, value_.routeAgencyAndIdString)
    writer.name("h")
    stringAdapter.toJson(writer, value_.head)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("UnivLightTrip").append(')')
  }
}
