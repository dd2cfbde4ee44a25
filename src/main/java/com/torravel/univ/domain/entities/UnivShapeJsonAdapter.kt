/*
 * Converts UnivShape to and from a JSON object with Moshi's streaming reader and writer. Reading
 * matches each name against the options table, keeps each string in a local, and builds the object
 * only after the closing brace. Both keys must be present and non-null. Writing emits the two keys
 * in a fixed order through one shared string adapter.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UnivShapeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnivShape>() {
    /**
     * Index order matters: selectName returns 0 for "i" and 1 for "es", which the when branches
     * rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("i", "es")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "agencyAndIdString")

    @Suppress("ConvertToStringTemplate", "DEPRECATION")
    public override fun fromJson(reader: JsonReader): UnivShape {
        var agencyAndIdString: String? = null
        var encodedShapePoints: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws here, while a repeated key overwrites the earlier value.
                0 -> agencyAndIdString = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agencyAndIdString", "i", reader)
                1 -> encodedShapePoints = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("encodedShapePoints", "es", reader)
                -1 -> {
                    // Unknown name: skip it and its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key is only detected here, after the whole object has been consumed.
        return UnivShape(
            agencyAndIdString = agencyAndIdString ?: throw Util.missingProperty("agencyAndIdString", "i", reader),
            encodedShapePoints = encodedShapePoints ?: throw Util.missingProperty("encodedShapePoints", "es", reader)
        )
    }

    @Suppress("DEPRECATION")
    public override fun toJson(writer: JsonWriter, value_: UnivShape?) {
        // Null input is rejected instead of being written as JSON null; nullSafe() is needed for
        // that.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("i")
        stringAdapter.toJson(writer, value_.agencyAndIdString)
        writer.name("es")
        stringAdapter.toJson(writer, value_.encodedShapePoints)
        writer.endObject()
    }

    /**
     * 31 is the exact length: 21 for "GeneratedJsonAdapter(", 9 for "UnivShape" and 1 for ")".
     */
    public override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("UnivShape").append(')')
        }
}
