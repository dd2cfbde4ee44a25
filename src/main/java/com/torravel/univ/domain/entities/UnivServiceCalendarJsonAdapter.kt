/*
 * Converts UnivServiceCalendar to and from JSON objects keyed i, sd, ed and d, with one String
 * adapter shared by all four fields. fromJson gathers each field into a nullable local, rejects
 * explicit nulls and skips unknown keys. It builds the object only once every key has been seen.
 * toJson writes the same keys in a fixed order.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UnivServiceCalendarJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UnivServiceCalendar>() {
  /**
   * The position of each name is the branch number matched in fromJson, so this order must stay in
   * step with the when cases; selectName gives -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("i", "sd", "ed", "d")

  /**
   * One adapter serves every field because each one is a non-null String.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "serviceAgencyAndIdString")

  public override fun fromJson(reader: JsonReader): UnivServiceCalendar {
    var serviceAgencyAndIdString: String? = null
    var startLocalDate: String? = null
    var endLocalDate: String? = null
    var weekDaysString: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value: two "sd" entries keep the second.
      when (reader.selectName(options)) {
        0 -> serviceAgencyAndIdString = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("serviceAgencyAndIdString", "i", reader)
        1 -> startLocalDate = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("startLocalDate", "sd", reader)
        2 -> endLocalDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endLocalDate",
            "ed", reader)
        3 -> weekDaysString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("weekDaysString",
            "d", reader)
        -1 -> {
          // Unknown keys are dropped along with their value, so extra fields in the input do not
          // make parsing fail.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key throws only after the whole object is read. Input with only i, sd and ed
    // fails, naming weekDaysString and d.
    return UnivServiceCalendar(
        serviceAgencyAndIdString = serviceAgencyAndIdString ?: throw
            Util.missingProperty("serviceAgencyAndIdString", "i", reader),
        startLocalDate = startLocalDate ?: throw Util.missingProperty("startLocalDate", "sd", reader),
        endLocalDate = endLocalDate ?: throw Util.missingProperty("endLocalDate", "ed", reader),
        weekDaysString = weekDaysString ?: throw Util.missingProperty("weekDaysString", "d", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UnivServiceCalendar?) {
    // Null is rejected rather than written as JSON null; nullable values need the nullSafe
    // wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("i")
    stringAdapter.toJson(writer, value_.serviceAgencyAndIdString)
    writer.name("sd")
    stringAdapter.toJson(writer, value_.startLocalDate)
    writer.name("ed")
    stringAdapter.toJson(writer, value_.endLocalDate)
    writer.name("d")
    stringAdapter.toJson(writer, value_.weekDaysString)
    writer.endObject()
  }

  public override fun toString(): String = buildString {
      append("GeneratedJsonAdapter(").append("UnivServiceCalendar").append(')')
    }
}
