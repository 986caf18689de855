/*
 * Gson adapter that reads any JSON token as a String. String and number tokens keep their text,
 * booleans become "true" or "false", and null, object, array and other tokens become an empty
 * string. A null String is written as an empty string.
 */
package com.lanvavio.flutterperferences

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class StringTypeAdapter : TypeAdapter<String>() {

    override fun read(reader: JsonReader?): String {

        return when(reader?.peek()){
            JsonToken.NULL ->{
                reader!!.nextNull()
                ""
            }
            JsonToken.BOOLEAN ->{
                val result = reader!!.nextBoolean()
                if (result) "true" else "false"
            }
            JsonToken.STRING,JsonToken.NUMBER ->{
                // For a NUMBER token, nextString returns the literal text, so 3.50 stays "3.50".
                return reader!!.nextString()
            }
            JsonToken.BEGIN_OBJECT ->{
                skipValue(reader!!)
                reader.endObject()
                ""
            }
            JsonToken.BEGIN_ARRAY ->{
                skipValue(reader!!)
                reader.endArray()
                ""
            }
            else ->{
                reader?.skipValue()
                ""
            }
        }
    }

    override fun write(writer: JsonWriter?, value: String?) {
        if (value == null) {
            //序列化为null，会导致客户端解析错误，所以替换成空字符串
            writer?.value("")
        } else {
            writer?.value(value)
        }
    }
}
