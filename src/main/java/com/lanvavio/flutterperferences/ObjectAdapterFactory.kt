/*
 * Gson factory that wraps whatever adapter would otherwise handle each type. Writing goes straight
 * to that delegate. Primitives, their boxed types, String and list types are also read by the
 * delegate unchanged. Other types are read normally only from a JSON object (or, for enums, from
 * any token). An array or other mismatched token is consumed and replaced by a no-argument
 * instance of the type, or by null for interfaces and abstract classes.
 */
package com.lanvavio.flutterperferences

import java.lang.reflect.Modifier
import java.util.ArrayList

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.google.gson.reflect.TypeToken

/**
 * 1.空字段反序列化为初始值
 * 2.字段类型与定义类型不一致，反序列化为默认值
 */
class ObjectAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // getDelegateAdapter returns the adapter that comes after this factory, so calling it
        // inside the wrapper does not loop back into create.
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(writer: JsonWriter?, value: T) {
                delegate.write(writer, value)
            }

            override fun read(reader: JsonReader?): T {
                val rawType = type.rawType
                // These raw types skip the mismatch handling below and are read by the delegate as
                // they are.
                if (rawType == Byte::class.javaObjectType || rawType == Char::class.javaObjectType ||
                    rawType == Short::class.javaObjectType || rawType == Boolean::class.javaObjectType ||
                    rawType == Int::class.javaObjectType || rawType == Long::class.javaObjectType ||
                    rawType == Float::class.javaObjectType || rawType == Double::class.javaObjectType ||
                    rawType == Byte::class.javaPrimitiveType || rawType == Char::class.javaPrimitiveType ||
                    rawType == Short::class.javaPrimitiveType || rawType == Boolean::class.javaPrimitiveType ||
                    rawType == Int::class.javaPrimitiveType || rawType == Long::class.javaPrimitiveType ||
                    rawType == Float::class.javaPrimitiveType || rawType == Double::class.javaPrimitiveType ||
                    rawType == String::class.java || rawType == MutableList::class.java || rawType == ArrayList::class.java) {
                    return delegate.read(reader)
                }
                // For every other type, the next token decides how the value is read.
                return when (reader?.peek()) {
                    JsonToken.BEGIN_OBJECT -> delegate.read(reader)
                    JsonToken.BEGIN_ARRAY -> {
                        // The array is consumed element by element and replaced by a fresh instance
                        reader!!.beginArray()
                        while (reader.hasNext()) {
                            when (reader.peek()) {
                                // Every element must be consumed so that endArray finds the
                                // array's end. Object elements go through the delegate, but their
                                // results are not kept.
                                JsonToken.BEGIN_OBJECT -> delegate.read(reader)
                                JsonToken.BEGIN_ARRAY -> reader.skipValue()
                                JsonToken.STRING -> reader.nextString()
                                JsonToken.NUMBER -> reader.skipValue()
                                JsonToken.BOOLEAN -> reader.nextBoolean()
                                JsonToken.NULL -> reader.nextNull()
                                JsonToken.NAME -> reader.nextName()
                                else -> reader.nextNull()
                            }
                        }
                        reader.endArray()
                        // newInstance calls the type's no-argument constructor. For example, an
                        // array where a UserInfo is expected yields a UserInfo whose data is null.
                        rawType.newInstance() as T
                    }
                    else -> {
                        // Enums go to the delegate whatever the token is, before anything is
                        // skipped.
                        if (rawType.isEnum) return delegate.read(reader)
                        reader?.skipValue()
                        // Interfaces and abstract classes cannot be constructed, so they get null
                        // once the mismatched value has been skipped.
                        if (rawType.isInterface || Modifier.isAbstract(rawType.modifiers)) return null as T
                        rawType.newInstance() as T
                    }
                }
            }
        }
    }
}
