/*
 * Central JSON entry point: one Gson instance, built on first use, combines the lenient per-type
 * adapters with the list and object factories, and fromJson and toJson route all conversions
 * through it. The top-level helpers serve those adapters. correctNumber normalises numeric text
 * before parsing, and skipValue drains a container so the adapter can close it.
 */
package com.lanvavio.flutterperferences

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken

class JsonUtil private constructor() {

    companion object {
        private val newGson: Gson by lazy {
            // The number and boolean adapters are bound to primitive classes, so only fields
            // compiled to int, boolean and so on use them; boxed fields such as a Kotlin Int? get
            // Gson's defaults.
            GsonBuilder()
                    .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanTypeAdapter())
                    .registerTypeAdapter(Int::class.javaPrimitiveType, IntTypeAdapter())
                    .registerTypeAdapter(Long::class.javaPrimitiveType, LongTypeAdapter())
                    .registerTypeAdapter(Float::class.javaPrimitiveType, FloatTypeAdapter())
                    .registerTypeAdapter(Double::class.javaPrimitiveType, DoubleTypeAdapter())
                    .registerTypeAdapter(String::class.java, StringTypeAdapter())
                    .registerTypeAdapterFactory(ArrayAdapterFactory())
                    .registerTypeAdapterFactory(ObjectAdapterFactory())
                    .create()
        }

        fun <T> fromJson(json: String?, clazz: Class<T>): T {
            return newGson.fromJson(json, clazz)
        }

        fun <T> toJson(obj: T): String {
            return newGson.toJson(obj)
        }
    }

}

/**
 * Cuts at the first dot, then strips every f and L: "12.5f" gives "12", "7L" gives "7", and "1e5"
 * passes unchanged.
 */
fun correctNumber(s: String): String {
    var s = s
    if (s.contains('.')) {
        s = s.substring(0, s.indexOf('.'))
    }
    if (s.contains('f')) {
        s = s.replace('f', ' ').trim()
    }
    if (s.contains('L')) {
        s = s.replace('L', ' ').trim()
    }
    return s
}

/**
 * Opens the object or array the reader is at and skips its contents; the caller closes it.
 */
fun skipValue(jsonReader: JsonReader) {
    when (jsonReader.peek()) {
        JsonToken.BEGIN_OBJECT -> jsonReader.beginObject()
        JsonToken.BEGIN_ARRAY -> jsonReader.beginArray()
        else -> {}
    }
    while (jsonReader.hasNext()){
        when(jsonReader.peek()){
            JsonToken.BEGIN_OBJECT -> jsonReader.skipValue()
            JsonToken.NAME -> jsonReader.nextName()
            JsonToken.BEGIN_ARRAY -> jsonReader.skipValue()
            JsonToken.STRING -> jsonReader.nextString()
            // Numbers are read as text, so no numeric range limits the skip.
            JsonToken.NUMBER -> jsonReader.nextString()
            JsonToken.BOOLEAN -> jsonReader.nextBoolean()
            JsonToken.NULL -> jsonReader.nextNull()
            else -> jsonReader.nextNull()
        }
    }
}
