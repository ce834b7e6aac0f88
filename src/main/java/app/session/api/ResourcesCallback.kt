/*
 * Turns the resources reply into an array of Resource for the caller, parsed from the "resources"
 * element with the ResourceApi's Gson. The "detail" element becomes the message as JSON text. An
 * HTTP error passes the whole response's text, and a transport failure passes the throwable's
 * localized message, both logged under the ResourceApi's tag.
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Resource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ResourcesCallback(private val api: ResourceApi, resultCallback: ApiManager.ResponseCallback<Array<Resource>>) : Callback<JsonObject?> {
    private val resultCallback: ApiManager.ResponseCallback<Array<Resource>>

    init {
        this.resultCallback = resultCallback
    }

    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        if (response.isSuccessful) {
            Log.d(api.logTag, "Resources Get: Success \n" + response)
            Log.d(api.logTag, "Resources Get: Success \n" + response.body())
            val jsonObject = response.body() as JsonObject
            // Only the "resources" element is parsed, so any other top-level fields in the body
            // are ignored.
            val resources = api.gson.fromJson(jsonObject.get("resources"), Array<Resource>::class.java)
            Log.d(api.logTag, "Resources Get: $resources")

            resultCallback.onResult(true, jsonObject.get("detail").toString(), resources)
        } else {
            Log.d(api.logTag, "Resources Get: Failed " + response)
            // The caller gets Response.toString(), which describes the response rather than any
            // error body content.
            resultCallback.onResult(false, response.toString())
        }
    }

    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Log.d(api.logTag, "Resources Get: Failed " + t.localizedMessage)
        resultCallback.onResult(false, t.localizedMessage)
    }
}
