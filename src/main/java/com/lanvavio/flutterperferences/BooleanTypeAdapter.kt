/*
 * Lenient Gson adapter for Boolean that never rejects a token: null, unreadable text, objects and
 * arrays all read as false, while numbers and strings are normalised first.
 */
package com.lanvavio.flutterperferences

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class BooleanTypeAdapter : TypeAdapter<Boolean>() {
    override fun read(reader: JsonReader?): Boolean {
        val peek = reader?.peek()
        if (null != peek) {
            when (peek) {
                JsonToken.NULL -> {
                    reader?.nextNull()
                    return false
                }
                JsonToken.NUMBER,
                JsonToken.STRING -> {
                    // correctNumber drops any fraction and f/L suffixes, so 1, "1" and "1.0" all
                    // become "1" and read true, while "true" in any case reads true and "yes" or
                    // "2" read false.
                    val filterNumber = correctNumber(reader?.nextString()!!)
                    return when (filterNumber) {
                        "1" -> true
                        else -> try {
                            filterNumber.toBoolean()
                        } catch (ex: NumberFormatException) {
                            false
                        }
                    }
                }
                JsonToken.BOOLEAN -> {
                    val nextBoolean: Boolean? = reader?.nextBoolean()
                    return nextBoolean!!
                }
                JsonToken.BEGIN_OBJECT -> {
                    // skipValue opens and drains the container; closing it here leaves the reader
                    // after the value.
                    skipValue(reader)
                    reader?.endObject()
                    return false
                }
                JsonToken.BEGIN_ARRAY -> {
                    skipValue(reader)
                    reader?.endArray()
                    return false
                }
                else -> {
                }

            }
        }
        reader?.skipValue()
        return false
    }

    override fun write(out: JsonWriter?, value: Boolean?) {
        when {
            // Null is written as an empty string, which reads back as false.
            value == null -> out?.value("")
            else -> out?.value(value)
        }
    }
}
