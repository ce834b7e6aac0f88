/*
 * Reports a ping result to the listener. A 2xx reply passes the detail in its JSON form and an
 * HTTP error passes the reason phrase, each with the status code. A transport failure passes the
 * exception message with -1.
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import app.util.ApiLogger
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PingCallback(
    val api: LoginApi,
    val listener: ApiManager.ResponseCallback<Any>
) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>) {
        // The message, code and full response are logged before either branch, so every reply
        // leaves a trace.
        Log.d(api.tag, response.message())
        Log.d(api.tag, response.code().toString())
        Log.d(api.tag, response.toString())
        if (response.isSuccessful) {
            val json = response.body() as JsonObject
            Log.d("Ping: Success", json["detail"].toString())
            listener.onResult(true, json["detail"].toString(), response.raw().code())
        } else {
            Log.d(api.tag, "Ping: Failed ${response.code()}")
            ApiLogger.log("Ping: Failed ", response, api.tag)
            listener.onResult(false, response.message(), response.raw().code())
        }
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
        Log.d(api.tag, "Ping: Failure ${t.localizedMessage}")
        t.printStackTrace()
        // The message passed on may be null when the throwable carries none.
        listener.onResult(false, t.localizedMessage, -1)
    }

}
