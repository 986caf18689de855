package com.lanvavio.flutterperferences

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class JsonUtil private constructor() {

    companion object {
        /**
         * Built once on first use and shared by all calls. The scalar adapters are registered for
         * primitive classes only, so boxed Integer or Boolean fields are not matched by these
         * registrations.
         */
        private val newGson: Gson by lazy {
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
