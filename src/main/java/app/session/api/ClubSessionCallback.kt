/*
 * Turns the reply to the club session PUT into one call of a four-argument listener: a success
 * flag, a message, the parsed sessions and the HTTP status, with -1 when no response arrived.
 * Successful bodies are parsed with the Gson held by ClubSessionApi.
 */
package app.session.api

import android.util.Log
import app.util.ApiLogger
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Session
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class ClubSessionCallback(val api: ClubSessionApi,
                          data: HashMap<String, String>,
                          val listener: (success:Boolean, message:String, sessions:Array<Session>?, errorCode:Int)->Unit)
        : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            ApiLogger.log("Club Sessions PUT: Success \n", response, api.tag)
            Log.d(api.tag, "Club Sessions PUT: Success \n" + response.body())
            val json = response.body() as JsonObject

            // Gson returns null here when the body has no "session_list" key, which is why the
            // array is nullable.
            val sessions: Array<Session>? = api.gson.fromJson(json["session_list"], Array<Session>::class.java)

            // toString gives the JSON form of the detail, so a string value keeps its quotes.
            listener(true, json["detail"].toString(), sessions, response.raw().code())

        } else {
            ApiLogger.log("Club Sessions PUT: Failed ", response, api.tag)
            listener(false, "", null, response.raw().code())
        }
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
        Log.d(api.tag, "Club Sessions PUT: Failed ${t.localizedMessage}")
        listener(false, t.localizedMessage ?: "", null, -1)
    }

}
