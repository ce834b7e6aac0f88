/*
 * Handles the reply to ProfileApi.updateProfile and passes the server's "profile" object, parsed
 * with the ProfileApi's Gson, to the caller. Unlike ProfileApi.fetchProfile, it does not store the
 * profile in UserManager, so a caller that wants the local copy refreshed must do that itself.
 * Failures pass the response text or the throwable's message.
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Profile
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// map is not used by this callback
internal class ProfileUpdateCallback(private val api: ProfileApi, map: HashMap<String, String>, resultCallback: ApiManager.ResponseCallback<Profile>) : Callback<JsonObject?> {
    private val resultCallback: ApiManager.ResponseCallback<Profile>

    init {
        this.resultCallback = resultCallback
    }

    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        if (response.isSuccessful) {
            Log.d(api.logTag, "Profile Update: Success \n" + response)
            Log.d(api.logTag, "Profile Update: Success \n" + response.body())
            val jsonObject = response.body() as JsonObject
            val profile = api.gson.fromJson(jsonObject.get("profile"), Profile::class.java)

            // The message is the JSON text of "detail", quotes included for a string.
            resultCallback.onResult(true, jsonObject.get("detail").toString(), profile)
        } else {
            Log.d(api.logTag, "Profile Update: Failed " + response)
            resultCallback.onResult(false, response.toString())
        }
    }

    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Log.d(api.logTag, "Profile Update: Failed " + t.localizedMessage)
        // A throwable with no message yields empty text instead of null.
        resultCallback.onResult(false, t.localizedMessage ?: "")
    }
}
