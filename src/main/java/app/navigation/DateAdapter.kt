/*
 * Gson adapter that writes each Date as ISO 8601 text in UTC and reads that text back into a Date.
 */
package app.navigation

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Gson adapter writing and reading dates as ISO 8601 UTC text, e.g. "2020-03-01T09:30:00.000Z",
 * the form plain Gson() also reads.
 */
class DateAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {

    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        // Fixed to UTC so the literal 'Z' suffix is true; for example, 09:30 on 2020-03-01 in a
        // UTC+1 zone is written as "2020-03-01T08:30:00.000Z".
        timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(format.format(src))
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date {
        // Text that does not match the pattern throws ParseException, and a JSON element that is
        // not a primitive fails in asString.
        return format.parse(json.asString)!!
    }
}
