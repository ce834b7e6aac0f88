/*
 * Turns the server's reply to a drill-listing request into an array of PracticeId for the caller's
 * ResponseCallback. A successful body supplies the "fav_drill_list" array as the result and its
 * "detail" element as the message. An HTTP error reports the whole response's text, and a
 * transport failure reports the throwable's localized message, all logged under the parent
 * PracticeApi's tag.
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

internal class DrillListCallback(
    private val parent: PracticeApi,
    private val resultCallback: ApiManager.ResponseCallback<Array<PracticeId>>
) : Callback<JsonObject?> {
    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        if (response.isSuccessful) {
            Log.d(parent.tag, "Get Drill Listing: Success")
            val jsonObject = response.body() as JsonObject
            val drills: Array<PracticeId> = Gson().fromJson(jsonObject.get("fav_drill_list"), Array<PracticeId>::class.java)
            // toString on a JsonElement yields JSON text, so a string detail such as Done arrives
            // as "Done" with its quotes kept.
            resultCallback.onResult(true, jsonObject.get("detail").toString(), drills)
        } else {
            Log.d(parent.tag, "Get Drill Listing: Failed " + response.raw().code())
            Log.d(parent.tag, "Get Drill Listing: Failed " + response)
            resultCallback.onResult(false, response.toString())
        }
    }

    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Log.d(parent.tag, "Get Drill Listing: Failed " + t.localizedMessage)
        resultCallback.onResult(false, t.localizedMessage)
    }
}
