/*
 * Turns the reply to the session listing request into one onResult call on the listener. A 2xx
 * reply yields true with the parsed ids, while a non-2xx reply and a transport failure yield false
 * with a message and no data.
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.SessionId
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SessionListCallback(
    private val sessionClient : SessionClient,
    private val listener: ApiManager.ResponseCallback<Array<SessionId>>)
    : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if(response.isSuccessful) {
            Log.d(sessionClient.logTag, "Session listing: Success $response")
            Log.d(sessionClient.logTag, "Session listing: Success ${response.body()}")
            val result = response.body() as JsonObject
            // A plain Gson with no Date adapter reads the session_list array into SessionId
            // values.
            val sessions = Gson().fromJson(result.get("session_list"), Array<SessionId>::class.java)
            // detail is passed on as its JSON text, so a string value keeps its quotes.
            listener.onResult(true, result.get("detail").toString(), sessions)
        } else {
            Log.d(sessionClient.logTag, "Session listing: Failed $response")
            listener.onResult(false, response.toString())
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(sessionClient.logTag, "Session listing: Failed ${t.localizedMessage}")
        listener.onResult(false, t.localizedMessage)
    }
}
