/*
 * Converts UnivAgencyAndId to and from a JSON object with a single string field "i". fromJson
 * reads names in any order and skips unknown ones. It requires "i" to be present and non-null
 * before building the instance. toJson refuses a null value and writes just that one field.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class UnivAgencyAndIdJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UnivAgencyAndId>() {
    /**
     * selectName returns 0 for "i" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("i")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "agencyAndIdString")

    public override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("UnivAgencyAndId").append(')')
        }

    public override fun fromJson(reader: JsonReader): UnivAgencyAndId {
        var agencyAndIdString: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for "i" throws at once. If "i" appears twice, the later value wins.
                0 -> agencyAndIdString =
                 stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agencyAndIdString",
                        "i", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The check for a missing "i" runs only after the whole object is consumed.
        return UnivAgencyAndId(
            agencyAndIdString = agencyAndIdString ?: throw Util.missingProperty(
                    "agencyAndIdString", "i", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: UnivAgencyAndId?) {
        if (value_ == null) {
            // Nullable values must go through nullSafe(), which handles null before this adapter
            // is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("i")
        stringAdapter.toJson(writer, value_.agencyAndIdString)
        writer.endObject()
    }
}
