/*
 * Converts UnivFavorite to and from a Moshi JSON object, passing each value to an adapter obtained
 * from the given Moshi instance. Reading collects values into nullable locals and builds the
 * favorite only after the object ends, so key order in the input does not matter. Writing emits i,
 * t and n in that order.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnivFavoriteJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnivFavorite>() {
  /**
   * The index order must match the when branches in fromJson: i is 0, t is 1 and n is 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("i", "t", "n")

  private val composedIdAdapter: JsonAdapter<UnivAgencyAndId> =
      moshi.adapter(UnivAgencyAndId::class.java, emptySet(), "composedId")

  private val typeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
      emptySet(), "type")

  private val customNameAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "customName")

  override fun fromJson(reader: JsonReader): UnivFavorite {
    var composedId: UnivAgencyAndId? = null
    var type: Int? = null
    var customName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1 and are skipped along with their values. A repeated key overwrites
      // the earlier value.
      when (reader.selectName(options)) {
        0 -> composedId = composedIdAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("composedId", "i", reader)
        1 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "t", reader)
        2 -> customName = customNameAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // i and t are required, and a missing one throws, while a missing n leaves customName null.
    return UnivFavorite(
        composedId = composedId ?: throw Util.missingProperty("composedId", "i", reader),
        type = type ?: throw Util.missingProperty("type", "t", reader),
        customName = customName
    )
  }

  override fun toJson(writer: JsonWriter, value_: UnivFavorite?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("i")
    composedIdAdapter.toJson(writer, value_.composedId)
    writer.name("t")
    typeAdapter.toJson(writer, value_.type)
    writer.name("n")
    customNameAdapter.toJson(writer, value_.customName)
    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("UnivFavorite").append(')')
  }
}
