/*
 * Converts UnivStopInRouteScheduledTimes to and from a compact JSON object whose keys r, t, h and
 * l fill its four properties. The constructor gets the delegate adapters from Moshi once, and both
 * directions reuse them. fromJson reads keys in any order into nullable locals and builds the
 * object only after endObject. toJson always writes all four keys in the fixed order r, t, h, l.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util

class UnivStopInRouteScheduledTimesJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UnivStopInRouteScheduledTimes>() {
  /**
   * The position of each name here is the branch number selectName returns below, so reordering
   * this list changes which property a key fills.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("r",
      "t",
      "h",
      "l")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "routeAgencyAndIdString")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "type")

  /**
   * Int::class.javaObjectType gives the boxed Integer element type, because a List cannot hold
   * primitive ints.
   */
  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "arrivalTimeSecondsSinceMidnightList")

  override fun fromJson(reader: JsonReader): UnivStopInRouteScheduledTimes {
    reader.beginObject()

    var routeAgencyAndIdString: String? = null
    var type: Int? = null
    var head: String? = null
    var arrivalTimeSecondsSinceMidnightList: List<Int>? = null

    while (reader.hasNext()) {
      // A name not in options yields -1, and a repeated key lands in the same branch again, so its
      // later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> {
           // An explicit JSON null fails at once, naming both the property and its key, instead of
           // being treated as if the key were absent.
           routeAgencyAndIdString = stringAdapter.fromJson(reader) ?:
        throw Util.unexpectedNull("routeAgencyAndIdString", "r",
            reader)
        }

        1 -> {
           type = intAdapter.fromJson(reader) ?:
        throw Util.unexpectedNull("type", "t", reader)
        }

        2 -> {
           head = stringAdapter.fromJson(reader) ?: throw
        Util.unexpectedNull("head", "h", reader)
        }

        3 -> {
           arrivalTimeSecondsSinceMidnightList = listOfIntAdapter.fromJson(reader) ?:
        throw Util.unexpectedNull("arrivalTimeSecondsSinceMidnightList", "l",
            reader)
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader positioned on the next key, so
          // unrecognised fields are ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, which raises missingProperty; for example,
    // an object with only r, t and h fails on l.
    return UnivStopInRouteScheduledTimes(
        routeAgencyAndIdString = routeAgencyAndIdString ?: throw Util.missingProperty("routeAgencyAndIdString", "r", reader),
        type = type ?: throw Util.missingProperty("type", "t", reader),
        head = head ?: throw Util.missingProperty("head", "h", reader),
        arrivalTimeSecondsSinceMidnightList =
            arrivalTimeSecondsSinceMidnightList ?: throw
        Util.missingProperty("arrivalTimeSecondsSinceMidnightList", "l", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UnivStopInRouteScheduledTimes?) {
    // A top-level null is refused here, and the message points callers to the nullSafe wrapper
    // when nulls must be written.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("r")
    stringAdapter.toJson(writer, value_.routeAgencyAndIdString)
    writer.name("t")
    intAdapter.toJson(writer, value_.type)
    writer.name("h")
    stringAdapter.toJson(writer, value_.head)
    writer.name("l")
    listOfIntAdapter.toJson(writer, value_.arrivalTimeSecondsSinceMidnightList)
    writer.endObject()
  }

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("UnivStopInRouteScheduledTimes").append(')')
  }
}
