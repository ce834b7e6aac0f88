package app.session.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Holds the resources endpoint; ResourcesCallback reads gson and logTag from this instance.
 */
class ResourceApi internal constructor(internal val retrofit: Retrofit, internal val gson: Gson) {

    internal val logTag: String = "--ResourceAPI"

    internal interface ResourceService {
        /**
         * The application name is sent as a query parameter.
         */
        @GET("api/rv2/resources/")
        operator fun get(@Query("application") appName: String): Call<JsonObject>

    }

}
