package app.session.api

import app.data.ApiManager
import app.navigation.DateAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.model.SessionId
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.Call
import retrofit2.Retrofit
import java.util.Date
import java.util.HashMap

/**
 * Both endpoints share the same relative path, resolved against the Retrofit base URL. Fetching
 * and syncing differ only in the annotations on each method.
 */
class SessionClient(val retrofit : Retrofit, gson : Gson){
    val logTag = "--ReportAPI"

    fun fetchSessions(listener: ApiManager.ResponseCallback<Array<SessionId>>) {
        retrofit.create(SessionApi::class.java).fetchSessions().enqueue(SessionListCallback(this, listener))
    }

    /**
     * Asks for the server sessions in downloadIds and sends the local sessions in uploaded, both
     * as JSON; the reply's detail holds the sessions to merge.
     */
    fun downloadSessions(downloadIds: Set<SessionId>, uploaded: List<Session>, listener: ApiManager.ResponseCallback<Array<Session>>) {
        val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateAdapter()).create()
        val params = HashMap<String, String>()
        params["download_ids"] = gson.toJson(downloadIds)
        params["uploaded_sessions"] = gson.toJson(uploaded)
        retrofit.create(SessionApi::class.java).syncSessions(params).enqueue(SessionSyncCallback(this, listener))
    }

    interface SessionApi {
        @GET("api/rv2/session/")
        fun fetchSessions() : Call<JsonObject>

        @POST("api/rv2/session/")
        @FormUrlEncoded
        fun syncSessions(@FieldMap params : HashMap<String, String>) : Call<JsonObject>
    }
}
