/*
 * Handles the reply to a practice sync request and hands the caller an array of PracticeId. Unlike
 * the drill listing, the practices are read from the "detail" element itself. That same element,
 * as JSON text, also becomes the message. Error bodies are reduced by
 * ApiManager.instance.parseError, and transport failures pass the throwable's localized message.
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.PracticeId
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class PracticeSyncCallback(private val parent: PracticeApi, resultCallback: ApiManager.ResponseCallback<Array<PracticeId>>) : Callback<JsonObject?> {
    private val resultCallback: ApiManager.ResponseCallback<Array<PracticeId>>

    init {
        this.resultCallback = resultCallback
    }

    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        if (response.isSuccessful) {
            val jsonObject = response.body() as JsonObject
            Log.d(parent.tag, "Practice sync: Success \n" + response)
            Log.d(parent.tag, """Practice sync: Success 
$jsonObject""")
            // Because "detail" holds the array, the message on the next line is the array's whole
            // JSON text, for example [{...},{...}], not a short status string.
            val practices = Gson().fromJson(jsonObject.get("detail"), Array<PracticeId>::class.java)
            resultCallback.onResult(true, jsonObject.get("detail").toString(), practices)
        } else {
            val message = ApiManager.instance.parseError(response.errorBody()!!.string())
            Log.d(parent.tag, "Practice sync: Failed - $message")
            resultCallback.onResult(false, message)
        }
    }

    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Log.d(parent.tag, "Practice sync: Failed " + t.localizedMessage)
        resultCallback.onResult(false, t.localizedMessage)
    }
}
