/*
 * Holds the Retrofit instance, Gson and log tag that ClubSessionCallback reads back, and declares
 * the club session PUT.
 */
package app.session.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.PUT
import java.util.HashMap

class ClubSessionApi(val retrofit: Retrofit, val gson: Gson) {
    val tag: String = "--ClubSessionAPI"

    interface ClubSessionService {
        /**
         * A leading slash makes Retrofit resolve this path against the host root, ignoring any
         * path in the base URL.
         */
        @PUT("/api/rv2/club_session/")
        @FormUrlEncoded
        fun putSessions(@FieldMap data: HashMap<String, String>): Call<JsonObject>
    }
}
