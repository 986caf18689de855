/*
 * Lenient Gson adapter for Double that maps every token to a number instead of failing: null,
 * unparseable text, objects and arrays give 0.0, and booleans give 1.0 or 0.0.
 */
package com.lanvavio.flutterperferences

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class DoubleTypeAdapter : TypeAdapter<Double>() {
    override fun read(reader: JsonReader?): Double {
        val peek = reader?.peek()
        if (null != peek) {
            when (peek) {
                JsonToken.NULL -> {
                    reader?.nextNull()
                    return 0.0
                }
                JsonToken.NUMBER,
                JsonToken.STRING -> {
                    var nextString = reader?.nextString()
                    // Only a trailing L triggers the cleanup, e.g. "12L" becomes "12" and reads
                    // 12.0. Unlike the Int adapter, the fraction is kept, so "3.5" reads 3.5.
                    if (nextString!!.isNotEmpty() && nextString[nextString.length - 1] == 'L') {
                        nextString = nextString.replace('L', ' ').trim()
                    }
                    return try {
                        nextString.toDouble()
                    } catch (ex: NumberFormatException) {
                        // Text such as "abc", or the empty string this adapter writes for null,
                        // lands here as 0.0.
                        0.0
                    }
                }
                JsonToken.BOOLEAN -> {
                    return if (reader?.nextBoolean()!!) 1.0 else 0.0
                }
                JsonToken.BEGIN_OBJECT -> {
                    // Drains the container, then closes it so the reader sits after the whole
                    // value.
                    skipValue(reader)
                    reader?.endObject()
                    return 0.0
                }
                JsonToken.BEGIN_ARRAY -> {
                    skipValue(reader)
                    reader?.endArray()
                    return 0.0
                }
                else -> {
                }
            }
        }
        reader?.skipValue()
        return 0.0
    }

    override fun write(out: JsonWriter?, value: Double?) {
        when {
            value == null -> out?.value("")
            else -> out?.value(value)
        }
    }
}
