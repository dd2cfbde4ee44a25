/*
 * Reads and writes UnivRoute as a JSON object with the keys t, i, h, c, n and mts. fromJson reads
 * the keys in any order and keeps each value in a nullable local variable. It builds the route
 * only after the object closes, so a missing key or an explicit JSON null fails with an exception
 * that names both the Kotlin property and the JSON key. toJson writes all six fields in a fixed
 * order. The three delegate adapters are resolved once from the given Moshi and reused on every
 * call.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UnivRouteJsonAdapter(moshi: Moshi) : JsonAdapter<UnivRoute>() {
  /**
   * The position of each key here is the number that selectName returns in fromJson, so reordering
   * this list means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("t", "i", "h", "c", "n", "mts")

  /**
   * This is the primitive int adapter, and the last argument is the field name that Moshi is given
   * when looking it up.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(
    Int::class.javaPrimitiveType,
    kotlin.collections.emptySet(), "type"
  )

  /**
   * All four string fields share this one adapter, even though it was looked up under the first
   * field's name.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
    String::class.java,
    kotlin.collections.emptySet(), "agencyAndIdString"
  )

  /**
   * The element adapter for UnivModelTrip comes from whatever the given Moshi can supply for that
   * type.
   */
  private val modelTripsAdapter: JsonAdapter<List<UnivModelTrip>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      UnivModelTrip::class.java), kotlin.collections.emptySet(),
      "modelTrips")

  public override fun fromJson(reader: JsonReader): UnivRoute {
    var type: Int? = null
    var agencyAndIdString: String? = null
    var humanId: String? = null
    var colorHex: String? = null
    var name: String? = null
    var modelTrips: List<UnivModelTrip>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
            "t", reader)

        1 -> agencyAndIdString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agencyAndIdString",
            "i", reader)

        2 -> humanId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("humanId",
            "h", reader)

        3 -> colorHex = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("colorHex",
            "c", reader)

        4 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
            "n", reader)

        5 -> modelTrips = modelTripsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modelTrips",
            "mts", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName consumes only the key, so its value must also be skipped before the loop
          // reads the next name.
          reader.skipValue()
        }
      }
    }
    // Required fields are checked only once the whole object has been consumed, which is why keys
    // may arrive in any order.
    reader.endObject()
    // The arguments are checked in order. For {"t":3}, type passes, then agencyAndIdString is
    // null, so missingProperty is thrown for "i" before the later fields are checked.
    return UnivRoute(
        type = type ?: throw Util.missingProperty("type", "t",
        reader),
        agencyAndIdString = agencyAndIdString ?: throw Util.missingProperty("agencyAndIdString", "i",
        reader),
        humanId = humanId ?: throw Util.missingProperty("humanId", "h",
        reader),
        colorHex = colorHex ?: throw Util.missingProperty("colorHex", "c",
        reader),
        name = name ?: throw Util.missingProperty("name", "n",
        reader),
        modelTrips = modelTrips ?: throw Util.missingProperty("modelTrips", "mts",
        reader)
        )
  }

  /**
   * A null route is rejected here instead of being written as JSON null. Wrapping the adapter with
   * nullSafe() handles that case.
   */
  public override fun toJson(writer: JsonWriter, value_: UnivRoute?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("t")
    intAdapter.toJson(writer, value_.type)
    writer.name("i")
    stringAdapter.toJson(writer, value_.agencyAndIdString)
    writer.name("h")
    stringAdapter.toJson(writer, value_.humanId)
    writer.name("c")
    stringAdapter.toJson(writer, value_.colorHex)
    writer.name("n")
    stringAdapter.toJson(writer, value_.name)
    writer.name("mts")
    modelTripsAdapter.toJson(writer, value_.modelTrips)
    writer.endObject()
  }

  /**
   * The capacity of 31 equals 21 + 9 + 1, the lengths of the three pieces appended below.
   */
  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("UnivRoute").append(')')
    }
}
