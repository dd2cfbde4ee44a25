/*
 * Converts UnivShapePoint to and from a JSON object keyed "t" and "g" with Moshi's streaming API.
 * Reading stores each matched string in a local, skips unknown names, and builds the point after
 * the closing brace. A null or missing coordinate fails. Writing always emits "t" before "g", both
 * through one shared string adapter.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UnivShapePointJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnivShapePoint>() {
    /**
     * selectName returns 0 for "t" and 1 for "g", matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("t", "g")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "lat")

    @Suppress("ConvertToStringTemplate", "DEPRECATION")
    public override fun fromJson(reader: JsonReader): UnivShapePoint {
        var lat: String? = null
        var lng: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails immediately, and a duplicate key keeps the last value.
                0 -> lat = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "t", reader)
                1 -> lng = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lng", "g", reader)
                -1 -> {
                    // Unknown name: skip it and its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key is only reported here, after endObject.
        return UnivShapePoint(
            lat = lat ?: throw Util.missingProperty("lat", "t", reader),
            lng = lng ?: throw Util.missingProperty("lng", "g", reader)
        )
    }

    @Suppress("DEPRECATION")
    public override fun toJson(writer: JsonWriter, value_: UnivShapePoint?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        stringAdapter.toJson(writer, value_.lat)
        writer.name("g")
        stringAdapter.toJson(writer, value_.lng)
        writer.endObject()
    }

    /**
     * 36 is the exact length: 21 for "GeneratedJsonAdapter(", 14 for "UnivShapePoint" and 1 for
     * ")".
     */
    public override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("UnivShapePoint").append(')')
        }
}
