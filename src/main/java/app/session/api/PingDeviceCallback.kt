/*
 * Reports the device registration reply: the detail in JSON form on 2xx, or the HTTP reason phrase
 * otherwise, both with the status code.
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import app.util.ApiLogger
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PingDeviceCallback(
    val api: LoginApi,
    val listener: ApiManager.ResponseCallback<Any>
)
    : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            val json = response.body() as JsonObject
            Log.d("Ping Device: Success", json["detail"].toString())
            listener.onResult(true, json["detail"].toString(), response.raw().code())
        } else {
            ApiLogger.log("Ping Device: Failed ", response, api.tag)
            listener.onResult(false, response.message(), response.raw().code())
        }
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
        Log.d(api.tag, "Ping Device request: Failed ${t.localizedMessage}")
        // Unlike PingCallback, a transport failure reports the fixed text "No connection" with -1
        // and prints no stack trace.
        listener.onResult(false, "No connection", -1)
    }

}
