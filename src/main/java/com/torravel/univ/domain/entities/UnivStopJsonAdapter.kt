/*
 * Reads and writes UnivStop as a JSON object keyed i, h, n, t and g, and all five values go
 * through one shared String adapter. fromJson accepts the keys in any order, keeps them in
 * nullable locals and constructs the stop only after endObject. toJson writes them back in the
 * fixed order i, h, n, t, g.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class UnivStopJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UnivStop>() {
  /**
   * Key t holds lat and g holds lng, matching indexes 3 and 4 in the when below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("i", "h", "n", "t", "g")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "agencyAndIdString")

  override fun fromJson(reader: JsonReader): UnivStop {
    reader.beginObject()
    var agencyAndIdString: String? = null
    var humanId: String? = null
    var name: String? = null
    var lat: String? = null
    var lng: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> agencyAndIdString = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("agencyAndIdString", "i", reader)

        1 -> humanId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("humanId",
            "h", reader)

        2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "n",
            reader)

        // lat and lng are kept as strings, so no numeric parsing or range check happens here.
        3 -> lat = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "t",
            reader)

        4 -> lng = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lng", "g",
            reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed together with their values so that the next iteration starts
          // at a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each absent key throws missingProperty, so a stop lacking g fails even when the other four
    // were read.
    return UnivStop(
        agencyAndIdString = agencyAndIdString ?: throw Util.missingProperty("agencyAndIdString",
            "i", reader),
        humanId = humanId ?: throw Util.missingProperty("humanId", "h", reader),
        name = name ?: throw Util.missingProperty("name", "n", reader),
        lat = lat ?: throw Util.missingProperty("lat", "t", reader),
        lng = lng ?: throw Util.missingProperty("lng", "g", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UnivStop?) {
    // A null stop cannot be written directly; the nullSafe wrapper named in the message is
    // required for that.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("i")
    stringAdapter.toJson(writer, value_.agencyAndIdString)
    writer.name("h")
    stringAdapter.toJson(writer, value_.humanId)
    writer.name("n")
    stringAdapter.toJson(writer, value_.name)
    writer.name("t")
    stringAdapter.toJson(writer, value_.lat)
    writer.name("g")
    stringAdapter.toJson(writer, value_.lng)
    writer.endObject()
  }

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("UnivStop").append(')')
  }
}
