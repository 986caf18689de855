/*
 * Lenient Gson adapter for Int: every token yields a value, with null, objects, arrays and
 * unreadable or out-of-range text giving 0, and booleans giving 1 or 0.
 */
package com.lanvavio.flutterperferences

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class IntTypeAdapter : TypeAdapter<Int>() {
    override fun read(reader: JsonReader?): Int? {
        val peek = reader?.peek()
        if (null != peek)
            when (peek) {
                JsonToken.NULL -> {
                    reader?.nextNull()
                    return 0
                }
                JsonToken.NUMBER,
                JsonToken.STRING -> {
                    // correctNumber cuts the fraction, so "12.9" gives 12 and "-3.7" gives -3
                    // (truncation, not rounding); "3000000000" exceeds Int range and falls to the
                    // catch as 0.
                    val filterNumber = correctNumber(reader?.nextString()!!)
                    return try {
                        filterNumber.toInt()
                    } catch (ex: NumberFormatException) {
                        0
                    }
                }
                JsonToken.BOOLEAN -> {
                    return if (reader?.nextBoolean()!!) 1 else 0
                }
                JsonToken.BEGIN_OBJECT -> {
                    skipValue(reader)
                    reader?.endObject()
                    return 0
                }
                JsonToken.BEGIN_ARRAY -> {
                    skipValue(reader)
                    reader?.endArray()
                    return 0
                }
                else -> {
                }
            }
        // Any other token is skipped and read as 0.
        reader?.skipValue()
        return 0
    }

    override fun write(out: JsonWriter?, value: Int?) {
        when {
            // Null is written as an empty string, which reads back as 0.
            value == null -> out?.value("")
            else -> out?.value(value)
        }
    }
}
