/*
 * Converts UnivAgencyAndType to and from a JSON object with a string field "a" and an int field
 * "t". fromJson accepts the fields in any order and skips unknown names. It throws if either field
 * is null or absent. toJson always writes "a" and then "t".
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class UnivAgencyAndTypeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UnivAgencyAndType>() {
    /**
     * The index of each name here must match the when branches in fromJson: 0 is "a" and 1 is "t".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("a", "t")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "agencyId")

    /**
     * Int::class.javaPrimitiveType asks Moshi for its primitive int adapter rather than a boxed
     * Integer one.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "type")

    public override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("UnivAgencyAndType").append(')')
        }

    public override fun fromJson(reader: JsonReader): UnivAgencyAndType {
        var agencyId: String? = null
        // Null means "not seen yet", which lets the construction step tell an absent field from a
        // present one.
        var type: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> agencyId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agencyId", "a", reader)
                // For example, "t": 3 sets type to 3.
                1 -> type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "t", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each absent field throws missingProperty, which names both the property and its JSON
        // key.
        return UnivAgencyAndType(
            agencyId = agencyId ?: throw Util.missingProperty("agencyId", "a", reader),
            type = type ?: throw Util.missingProperty("type", "t", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: UnivAgencyAndType?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("a")
        stringAdapter.toJson(writer, value_.agencyId)
        writer.name("t")
        intAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
