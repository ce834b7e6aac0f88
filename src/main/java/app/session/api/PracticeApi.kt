/*
 * Sends the favourite-drill requests, reading the bookmarked list and posting updates. It hands
 * each reply to DrillListCallback or PracticeSyncCallback together with the caller's
 * ResponseCallback.
 */
package app.session.api

import app.data.ApiManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.PracticeId
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import java.util.HashMap

class PracticeApi(
    val retrofit: Retrofit,
    gson: Gson
) {
    val tag: String = "--PracticeAPI"

    fun getBookmarkedDrills(resultCallback: ApiManager.ResponseCallback<Array<PracticeId>>) {
        retrofit.create(PracticeService::class.java).getFavourites().enqueue(DrillListCallback(this, resultCallback))
    }

    fun updateFavourites(data: HashMap<String, String>, resultCallback: ApiManager.ResponseCallback<Array<PracticeId>>) {
        retrofit.create(PracticeService::class.java).updateFavourites(data).enqueue(PracticeSyncCallback(this, resultCallback))
    }

    interface PracticeService {
        /**
         * This path has a leading slash and resolves against the host root, while the POST below
         * is relative to the base URL.
         */
        @GET("/api/rv2/favourite/")
        fun getFavourites(): Call<JsonObject>

        /**
         * Each map entry is sent as one form field.
         */
        @FormUrlEncoded
        @POST("api/rv2/favourite/")
        fun updateFavourites(@FieldMap data: HashMap<String, String>): Call<JsonObject>
    }
}
