/*
 * Reads and writes a UnivStopTimeUpdate as a JSON object with the short keys "id" (a string) and
 * "s" (a long). fromJson walks the object's names and matches each against a fixed options table.
 * It rejects an explicit null or a missing key for either field. toJson always writes both keys in
 * the same order.
 */
package com.torravel.univ.domain.entities

class UnivStopTimeUpdateJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<UnivStopTimeUpdate>() {
    /**
     * The index of each name here is the branch number in fromJson's when: 0 is "id" and 1 is "s",
     * so reordering these names would swap the fields.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("id", "s")
    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "stopAgencyAndIdString")
    private val longAdapter: com.squareup.moshi.JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "seconds")
    override fun fromJson(reader: com.squareup.moshi.JsonReader): UnivStopTimeUpdate {
        var stopAgencyAndIdString: String? = null
        var seconds: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            // An explicit JSON null for "id" fails at once, and the error names both the Kotlin
            // property and the JSON key.
            0 -> stopAgencyAndIdString = stringAdapter.fromJson(reader) ?:
                    throw com.squareup.moshi.internal.Util.unexpectedNull("stopAgencyAndIdString", "id", reader)
            // If a key repeats, the later value overwrites the earlier one.
            1 -> seconds = longAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("seconds", "s", reader)
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
            }
        }
        reader.endObject()
        // Absence is only checked after the whole object is consumed; for example, {"id":"x"}
        // reads fine and then throws here for seconds.
        return UnivStopTimeUpdate(
                stopAgencyAndIdString = stopAgencyAndIdString ?: throw com.squareup.moshi.internal.Util.missingProperty("stopAgencyAndIdString", "id", reader),
                seconds = seconds ?: throw com.squareup.moshi.internal.Util.missingProperty("seconds", "s", reader)
        )
    }

    /**
     * A null value is refused rather than written as JSON null.
     */
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: UnivStopTimeUpdate?) {
        if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.stopAgencyAndIdString)
        writer.name("s")
        longAdapter.toJson(writer, value_.seconds)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("UnivStopTimeUpdate").append(')')
    }
}
