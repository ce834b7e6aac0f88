package app.session.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import j.s.c_2
import j.s.d_2
import j.s.e_2
import j.s.l
import retrofit2.Call
import retrofit2.Retrofit
import java.util.HashMap

/**
 * Both endpoints share the same relative path, resolved against the Retrofit base URL. Fetching
 * and searching differ only in the annotations on each method.
 */
class SessionClient(val retrofit : Retrofit, gson : Gson){
    val logTag = "--ReportAPI"

    interface SessionApi {
        @e_2("api/rv2/session/")
        fun fetchSessions() : Call<JsonObject>

        @l("api/rv2/session/")
        @d_2
        fun searchSessions(@c_2 params : HashMap<String, String>) : Call<JsonObject>
    }
}
