/*
 * Converts UnivStopTime to and from a JSON object keyed "i", "at" and "s". fromJson reads each
 * field into a nullable local as it walks the object and skips unknown keys along with their
 * values. It builds the entity only if all three keys were seen. toJson writes the three fields
 * back with the same adapters.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnivStopTimeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UnivStopTime>() {

    /**
     * The when branches in fromJson depend on this order: selectName returns 0, 1 or 2 for "i",
     * "at" and "s", and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("i", "at", "s")

    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "stopAgencyAndIdString")

    /**
     * One adapter, built from the primitive int type, serves both integer fields, "at" and "s".
     */
    private val nullableIntAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!, emptySet(),
        "arrivalTimeSecondsSinceMidnight"
    )

    override fun fromJson(reader: JsonReader): UnivStopTime {
        // Each local starts as null, so a null after the loop means that key never appeared.
        var stopAgencyAndIdString: String? = null
        var arrivalTimeSecondsSinceMidnight: Int? = null
        var sequence: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key that is present with a JSON null throws unexpectedNull at once. A repeated key
            // overwrites the earlier value, so the last one wins.
            when (reader.selectName(options)) {
                0 -> stopAgencyAndIdString =
                    nullableStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "stopAgencyAndIdString",
                        "i",
                        reader
                    )

                1 -> arrivalTimeSecondsSinceMidnight =
                    nullableIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "arrivalTimeSecondsSinceMidnight",
                        "at",
                        reader
                    )

                2 -> sequence = nullableIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "sequence", "s", reader
                )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Any absent key throws missingProperty; for example {"i":"x","at":300} fails on "s".
        return UnivStopTime(
            stopAgencyAndIdString = stopAgencyAndIdString
                ?: throw Util.missingProperty("stopAgencyAndIdString", "i", reader),
            arrivalTimeSecondsSinceMidnight = arrivalTimeSecondsSinceMidnight
                ?: throw Util.missingProperty(
                    "arrivalTimeSecondsSinceMidnight",
                    "at",
                    reader
                ),
            sequence = sequence
                ?: throw Util.missingProperty("sequence", "s", reader)
        )
    }

    override fun toJson(
        writer: JsonWriter, value_: UnivStopTime?
    ) {
        // A null value is rejected instead of being written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are always written in the order i, at, s.
        writer.beginObject()
        writer.name("i")
        nullableStringAdapter.toJson(writer, value_.stopAgencyAndIdString)

        writer.name("at")
        nullableIntAdapter.toJson(writer, value_.arrivalTimeSecondsSinceMidnight)

        writer.name("s")
        nullableIntAdapter.toJson(writer, value_.sequence)

        writer.endObject()
    }

    override fun toString(): String =
        StringBuilder(34).append("GeneratedJsonAdapter(").append("UnivStopTime").append(')')
            .toString()
}
