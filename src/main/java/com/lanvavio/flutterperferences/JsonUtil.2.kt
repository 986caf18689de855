package com.lanvavio.flutterperferences

import k.g.c.a0.JsonReader
import k.g.c.a0.JsonToken

/**
 * Cuts at the first dot, then drops every 'f' and 'L': "12.5" gives "12", "-3.9" gives "-3", "8L"
 * gives "8".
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
 * Reads tokens until hasNext is false; the caller closes the container.
 */
fun skipValue(jsonReader: JsonReader) {
    while (jsonReader.hasNext()){
        when(jsonReader.peek()){
            JsonToken.BEGIN_OBJECT -> jsonReader.beginObject()
            JsonToken.NAME -> jsonReader.nextName()
            JsonToken.BEGIN_ARRAY -> jsonReader.beginArray()
            JsonToken.STRING -> jsonReader.nextString()
            JsonToken.NUMBER -> jsonReader.nextLong()
            JsonToken.BOOLEAN -> jsonReader.nextBoolean()
            JsonToken.NULL -> jsonReader.nextNull()
            else -> jsonReader.nextNull()
        }
    }
}
