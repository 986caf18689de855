/*
 * Lenient Gson adapter for Float mirroring the Double one: nothing it reads throws a format error,
 * and null, bad text, objects and arrays all become 0f.
 */
package com.lanvavio.flutterperferences

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class FloatTypeAdapter : TypeAdapter<Float>() {
    override fun read(reader: JsonReader?): Float {
        val peek = reader?.peek()
        if (null != peek) {
            when (peek) {
                JsonToken.NULL -> {
                    reader?.nextNull()
                    return 0.0f
                }
                JsonToken.NUMBER,
                JsonToken.STRING -> {
                    var nextString = reader?.nextString()
                    // Every L is replaced only when the string ends in one, so "7L" reads 7f while
                    // "1L2" is left as is and falls to the catch.
                    if (nextString!!.isNotEmpty() && nextString[nextString.length - 1] == 'L') {
                        nextString = nextString.replace('L', ' ').trim()
                    }
                    return try {
                        // Values beyond Float range do not throw; parsing gives Infinity, e.g. for
                        // "1e40".
                        nextString.toFloat()
                    } catch (ex: NumberFormatException) {
                        0.0f
                    }
                }
                JsonToken.BOOLEAN -> {
                    return if (reader?.nextBoolean()!!) 1f else 0f
                }
                JsonToken.BEGIN_OBJECT -> {
                    skipValue(reader)
                    reader?.endObject()
                    return 0f
                }
                JsonToken.BEGIN_ARRAY -> {
                    skipValue(reader)
                    reader?.endArray()
                    return 0f
                }
                else -> {
                }
            }
        }
        reader?.skipValue()
        return 0f
    }

    override fun write(out: JsonWriter?, value: Float?) {
        when {
            // Null is written as an empty string, which this reader turns back into 0f.
            value == null -> out?.value("")
            else -> out?.value(value)
        }
    }
}
