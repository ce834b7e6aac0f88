/*
 * Requests the list of resources for the WHITELABEL application and leaves parsing to
 * ResourcesCallback, which reads this object's Gson and log tag.
 */
package app.session.api

import app.data.ApiManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Resource
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

class ResourceApi internal constructor(internal val retrofit: Retrofit, internal val gson: Gson) {

    internal val logTag: String = "--ResourceAPI"

    fun getResources(resultCallback: ApiManager.ResponseCallback<Array<Resource>>) {
        // A new service proxy is created on each call; the reply goes to ResourcesCallback.
        retrofit.create(ResourceService::class.java).get("WHITELABEL").enqueue(ResourcesCallback(this, resultCallback))
    }

    internal interface ResourceService {
        @GET("api/rv2/resources/")
        operator fun get(@Query("application") appName: String): Call<JsonObject>

    }

}
