/*
 * Converts UnivCalendarDate to and from Moshi JSON objects keyed "i", "d" and "e". Reading stores
 * each field in a nullable local and rejects an explicit null value at once. It skips unknown
 * keys. Only after the object closes does it check that all three fields were present.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnivCalendarDateJsonAdapter(moshi: Moshi) : JsonAdapter<UnivCalendarDate>() {
    /**
     * Index order must match the branches in fromJson: 0 is "i", 1 is "d", 2 is "e".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("i", "d", "e")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "serviceAgencyAndIdString")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "exceptionType")

    override fun fromJson(reader: JsonReader): UnivCalendarDate {
        reader.beginObject()

        var s1: String? = null
        var s2: String? = null
        var integer: Int? = null

        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(this.options)) {
                0 -> s1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "serviceAgencyAndIdString",
                    "i",
                    reader
                )
                1 -> s2 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "dateString",
                    "d",
                    reader
                )
                2 -> integer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "exceptionType",
                    "e",
                    reader
                )
                -1 -> {
                    // For a key that is not in options, both its name and its value must be
                    // skipped so the reader stays on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // Missing fields are found only here, once the whole object has been read. An object with
        // "i" and "e" but no "d" still fails.
        if (s1 == null) throw Util.missingProperty("serviceAgencyAndIdString", "i", reader)

        if (s2 == null) throw Util.missingProperty("dateString", "d", reader)

        if (integer == null) throw Util.missingProperty("exceptionType", "e", reader)

        return UnivCalendarDate(s1, s2, integer)
    }

    override fun toJson(writer: JsonWriter, value: UnivCalendarDate?) {
        // Null input throws instead of writing JSON null, so callers that need null must wrap this
        // adapter with nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("i")
        stringAdapter.toJson(writer, value.serviceAgencyAndIdString)
        writer.name("d")
        stringAdapter.toJson(writer, value.dateString)
        writer.name("e")
        intAdapter.toJson(writer, value.exceptionType)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("UnivCalendarDate").append(')') }

}
