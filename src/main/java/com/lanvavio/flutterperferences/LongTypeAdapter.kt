/*
 * Gson adapter that reads any JSON token as a Long and writes a null Long as an empty string.
 * Null, object, array and unknown tokens all read as 0.
 */
package com.lanvavio.flutterperferences

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class LongTypeAdapter() :TypeAdapter<Long>(){
    override fun read(reader: JsonReader?): Long {
        return when(reader?.peek()){
            JsonToken.NULL ->{
                // The null token must still be consumed so the reader moves past it. 0 stands in
                // for the missing value.
                reader!!.nextNull()
                0L
            }
            JsonToken.BOOLEAN ->{
                val result = reader!!.nextBoolean()
                // true reads as 1 and false as 0.
                if (result) 1L else 0L
            }
            JsonToken.STRING,JsonToken.NUMBER ->{
                // Both strings and numbers are read as text and passed through correctNumber, then
                // toLong. A NumberFormatException from toLong turns the value into 0 instead of
                // failing the parse.
                val tmp = reader!!.nextString()
                var formatResult: String? = null
                formatResult = correctNumber(tmp)
                try {
                    formatResult.toLong()
                }catch (ex:NumberFormatException){
                    0L
                }
            }
            JsonToken.BEGIN_OBJECT ->{
                skipValue(reader!!)
                reader.endObject()
                0L
            }
            JsonToken.BEGIN_ARRAY ->{
                skipValue(reader!!)
                reader.endArray()
                0L
            }
            else ->{
                // Any other token, or a null reader, gives 0. skipValue only runs when the reader
                // is present.
                reader?.skipValue()
                0L
            }
        }
    }

    override fun write(writer: JsonWriter?, value: Long?) {
        if (value == null) {
            //序列化为null，会导致客户端解析错误，所以替换成空字符串
            writer?.value("")
        } else {
            writer?.value(value)
        }
    }

}
