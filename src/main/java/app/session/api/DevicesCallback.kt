/*
 * Handles the device list reply for LoginApi.getDevices. On HTTP success it parses the "devices"
 * array with the LoginApi's Gson, logs each title and app_id, and passes the array to the
 * listener. On an HTTP error or a transport failure it reports false with a message and no data.
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import app.util.ApiLogger
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Device
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DevicesCallback(val api: LoginApi, val listener: ApiManager.ResponseCallback<Array<Device>>)
    : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            ApiLogger.log("Devices: Success ", response, api.tag)
            val json = response.body() as JsonObject

            val devices: Array<Device> = api.gson.fromJson(json["devices"], Array<Device>::class.java)
            for (device in devices) {
                Log.d(api.tag, "Device title: ${device.title}")
                Log.d(api.tag, "Devices app_id: ${device.app_id}")
            }

            // The detail is passed in its JSON form, so a string value keeps its quotes.
            listener.onResult(true, json["detail"].toString(), devices)
        } else {
            ApiLogger.log("Devices: Failed ", response, api.tag)
            listener.onResult(false, response.message())
        }
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
        Log.d(api.tag, "Devices: Failed ${t.localizedMessage}")
        listener.onResult(false, t.localizedMessage)
    }

}
