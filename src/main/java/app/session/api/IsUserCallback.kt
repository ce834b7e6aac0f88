/*
 * Checks the result of the email lookup. A 2xx response marks the user as existing and copies the
 * server's terms_read flag into UserManager. Any other outcome reports false with a reason and a
 * code.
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

class IsUserCallback(
    val api: LoginApi,
    email: String?,
    val listener: ApiManager.ResponseCallback<Any>
) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>) {
        Log.d(api.tag, "isUser: ${response.code()} - ${response.message()}")
        if (response.isSuccessful) {
            val json = response.body() as JsonObject
            Log.d(api.tag, "isUser: Success - ${json["detail"]}")

            // terms_read is copied both onto the manager and onto the current profile.
            UserManager.instance.hasViewedTerms = json["terms_read"].asBoolean
            UserManager.instance.profile.termsPolicyAgree = json["terms_read"].asBoolean

            listener.onResult(true, "Existing user", response.code())

        } else {
            try {
                // Error bodies are parsed with org.json. A missing body, non-JSON text or a
                // non-string detail throws and lands in the catch, which reports "Server error"
                // with -1.
                val json = JSONObject(response.errorBody()!!.string())
                Log.d(api.tag, "isUser: Failed - ${json["detail"]}")
                listener.onResult(false, json["detail"] as String, response.raw().code())
            } catch (e: Exception) {
                Log.d(api.tag, "isUser: Failed - Exception - ${e.localizedMessage}")
                listener.onResult(false, "Server error", -1)
            }
        }
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
        listener.onResult(false, "No connection", -1)
        t.printStackTrace()
    }

}
