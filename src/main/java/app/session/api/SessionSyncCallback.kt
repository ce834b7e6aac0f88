/*
 * Handles the reply to the form POST built by SessionClient.downloadSessions and ends in one
 * onResult call. On a 2xx status the detail field is both parsed into sessions and passed on as
 * JSON text. Any other status is reduced to a message by ApiManager.parseError, and a transport
 * failure passes its localized message.
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import app.navigation.DateAdapter
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Session
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date

class SessionSyncCallback(
    private val sessionClient : SessionClient,
    private val listener: ApiManager.ResponseCallback<Array<Session>>)
    : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if(response.isSuccessful) {
            val result = response.body() as JsonObject
            Log.d(sessionClient.logTag, "Sessions sync: Success \n$response")
            Log.d(sessionClient.logTag, "Sessions sync: Success \n" + result)
            // Date is read with the same DateAdapter that downloadSessions registered when writing
            // the uploaded sessions.
            val gson = GsonBuilder().apply { registerTypeAdapter(Date::class.java, DateAdapter()) }.create()
            val sessions = gson.fromJson(result.get("detail"), Array<Session>::class.java)
            listener.onResult(true, result.get("detail").toString(), sessions)
        } else {
            // errorBody can be read only once, so its text goes straight to parseError, and the
            // same message is both logged and returned.
            val err = ApiManager.instance.parseError(response.errorBody()!!.string())
            Log.d(sessionClient.logTag, "Session sync: Failed - $err")
            listener.onResult(false, err)
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(sessionClient.logTag, "Session sync: Failed ${t.localizedMessage}")
        listener.onResult(false, t.localizedMessage)
    }
}
