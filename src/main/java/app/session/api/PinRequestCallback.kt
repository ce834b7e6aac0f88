/*
 * Handles the reply to a pin request. A 2xx body yields the server's detail and, for one fixed
 * review account, stores the returned pin on the profile. Error bodies are read for a detail, with
 * fallback replies for unreadable bodies and lost connections.
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import app.data.UserManager
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PinRequestCallback(
    val api: LoginApi,
    val listener: ApiManager.ResponseCallback<Any>
) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d(api.tag, "Pin request: Success $response")
            val json = JSONObject(api.gson.toJson(response.body()))

            // optString gives plain text here, without the JSON quotes the other callbacks keep,
            // and "" when the key is absent.
            val detail = json.optString("detail")

            // The review account keeps the returned pin on its profile
            if (UserManager.instance.profile.email == "reviewer@store-review.example") {
                // A missing pin stores "" on the profile.
                UserManager.instance.profile.reviewString = json.optString("pin", "")
            }

            listener.onResult(true, detail, response.raw().code())

        } else {
            try {
                val json = JSONObject(response.errorBody()!!.string())
                Log.d(api.tag, "Pin request: Failed ${json["detail"]}")
                // toString accepts a detail of any type, unlike the String cast in IsUserCallback.
                listener.onResult(false, json["detail"].toString(), response.raw().code())
            } catch (e: Exception) {
                Log.d(api.tag, "Pin request: Failed - Exception - ${e.localizedMessage}")
                listener.onResult(false, "Server error", -1)
            }
        }
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
        Log.d(api.tag, "Pin request: Failed ${t.localizedMessage}")
        listener.onResult(false, "No connection", -1)
    }

}
