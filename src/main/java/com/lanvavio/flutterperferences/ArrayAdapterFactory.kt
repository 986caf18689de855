/*
 * Gson factory that wraps whatever adapter Gson would otherwise pick for a type, passing writes
 * straight through and making list reads tolerant. Scalar and String types are read by the
 * delegate unchanged. For a List or ArrayList, a scalar or object found where an array belongs is
 * consumed and replaced by an empty list, so one malformed field does not abort the whole parse.
 * Arrays and any other token still go to the delegate.
 */
package com.lanvavio.flutterperferences

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ArrayAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        // getDelegateAdapter skips this factory, so the delegate is the next adapter in line and
        // reading through it cannot recurse back here.
        val delegate: TypeAdapter<T> = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter?, value: T?) {
                delegate.write(out, value)
            }

            override fun read(`in`: JsonReader?): T? {
                // The erased class, so List<String> and List<Int> both arrive as List.
                val rawType = type.rawType
                when (rawType) {
                    // This when has no else branch: any type not listed falls through to the list
                    // check below.
                    Byte::class.javaObjectType,
                    Char::class.javaObjectType,
                    Short::class.javaObjectType,
                    Boolean::class.javaObjectType,
                    Int::class.javaObjectType,
                    Long::class.javaObjectType,
                    Float::class.javaObjectType,
                    Double::class.javaObjectType,
                    Byte::class.javaPrimitiveType,
                    Char::class.javaPrimitiveType,
                    Short::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    String::class.java -> {
                        return delegate.read(`in`)
                    }
                }
                // Only these exact classes qualify; a field declared as another collection type,
                // such as LinkedList, goes to the delegate.
                if (rawType == List::class.java || rawType == ArrayList::class.java) {
                    val peek = `in`?.peek()
                    // A null reader yields a null peek and skips to the delegate call after this
                    // block.
                    if (`in` != null && null != peek) {
                        when (peek) {
                            JsonToken.BOOLEAN,
                            JsonToken.NUMBER,
                            JsonToken.STRING -> {
                                // For example "tags": "a" or "tags": 5 is consumed and the field
                                // becomes an empty list.
                                `in`.skipValue()
                                return ArrayList<Any>() as T
                            }
                            JsonToken.BEGIN_OBJECT -> {
                                // An object where a list is expected: consume its tokens and return an empty list
                                `in`.beginObject()
                                while (`in`.hasNext()) {
                                    // The outer object is opened above; the loop stops at its
                                    // END_OBJECT, which endObject below consumes.
                                    when (`in`.peek()) {
                                        // A nested array is skipped whole and discarded.
                                        JsonToken.BEGIN_ARRAY -> `in`.skipValue()
                                        JsonToken.BEGIN_OBJECT -> {
                                            `in`.skipValue()
                                        }
                                        JsonToken.NAME -> {
                                            // Skip key
                                            `in`.nextName()
                                        }
                                        JsonToken.STRING -> `in`.nextString()
                                        // Nested scalars are read only to advance the reader;
                                        // their values are dropped.
                                        JsonToken.NUMBER -> `in`.nextDouble()
                                        JsonToken.BOOLEAN -> `in`.nextBoolean()
                                        JsonToken.NULL -> `in`.nextNull()
                                        else -> {
                                            `in`.nextNull()
                                        }
                                    }
                                }
                                `in`.endObject()
                                return ArrayList<Any>() as T
                            }
                            // Real arrays and JSON null are left to the delegate, which decides
                            // what they become.
                            JsonToken.BEGIN_ARRAY -> return delegate.read(`in`)
                            else -> return delegate.read(`in`)
                        }
                    }
                    return delegate.read(`in`)
                } else {
                    return delegate.read(`in`)
                }
            }


        }
    }
}
