/*
 * Submits scouting reports, lists and reads them back, and assigns a report to a player, all
 * through one Retrofit service and a shared Gson. Submission flattens a ReportSource into form
 * fields, including its own JSON, and reports the HTTP status alongside the parsed ReportResult.
 * Listing and assignment hand their replies to ReportListCallback and PlayerAssignCallback, which
 * use this object's Gson and log tag. Error bodies are reduced through
 * ApiManager.instance.parseError, and transport failures report "No connection".
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.AgeGroup
import com.qualelia.footballsession.model.Player
import com.qualelia.footballsession.model.Position
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.model.ReportResult
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.ReportType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

class ReportApi internal constructor(internal val retrofit: Retrofit, internal val gson: Gson) {
    /**
     * Shared with ReportListCallback and PlayerAssignCallback, which log through it.
     */
    internal val logTag: String = "--ReportAPI"
    /**
     * Builds the form fields for a report PUT; fields with null values (missing player, position,
     * age group or report type) are left out, since a form field map takes no nulls.
     */
    fun submitReportSource(reportSource: ReportSource, resultCallback: ApiManager.ResponseCallback<ReportResult>) {
        val map = HashMap<String, String?>()
        // player_email is always sent: a null player or a null or empty email gives "-", so a
        // report with no player still carries this field.
        map["player_email"] = if (!reportSource.player?.email.isNullOrEmpty()) {
            reportSource.player?.email
        } else {
            "-"
        }
        val player: Player? = reportSource.player
        map["player_name"] = player?.name
        val position: Position? = reportSource.position
        map["position"] = position?.title
        val ageGroup: AgeGroup? = reportSource.ageGroup
        map["age_group"] = ageGroup?.title
        val reportType: ReportType? = reportSource.reportType
        map["report_type"] = reportType?.title
        // The whole ReportSource travels as one JSON field, with the simplified question list
        // alongside it as a second JSON field.
        map["report_source"] = gson.toJson(reportSource)
        map["questions"] = gson.toJson(reportSource.getSimpleQuestions())
        // The same application value is sent when listing reports and fetching resources.
        map["application"] = "WHITELABEL"
        // Null entries are dropped and the result is copied back into a HashMap, the type the
        // service expects. For example, with no player the fields player_email="-", report_source,
        // questions and application remain, while player_name is removed.
        val call: Call<JsonObject> = retrofit.create(ReportService::class.java).submitReport(HashMap(map.filterValues { it != null }))
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    Log.d(logTag, "Report submission: Success")
                    val jsonObject = response.body() as JsonObject
                    val report = gson.fromJson(jsonObject.get("report_result"), ReportResult::class.java)

                    // The status code goes to the caller as a fourth argument so it can act on it
                    // even on success.
                    resultCallback.onResult(true, jsonObject.get("detail").toString(), report, response.raw().code())
                } else {
                    val errorMsg = ApiManager.instance.parseError(response.errorBody()!!.string())
                    Log.d(logTag, "Report submission: Failed - $errorMsg")
                    Log.d(logTag, "Report submission: Failed - " + response.raw().code())
                    resultCallback.onResult(false, errorMsg, null, response.raw().code())
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(logTag, "Report submission: Failed " + t.localizedMessage)
                // -1 marks that no HTTP response arrived, unlike the real status passed on an HTTP
                // error.
                resultCallback.onResult(false, "No connection", null, -1)
            }
        })
    }

    fun getReportRecords(resultCallback: ApiManager.ResponseCallback<ReportRecords>) {
        retrofit.create(ReportService::class.java).getReportIndex("WHITELABEL").enqueue(ReportListCallback(this, resultCallback))
    }

    /**
     * Assigns a submitted report to the player e-mail given in params (uuid, player_email).
     */
    fun assignPlayer(resultCallback: ApiManager.ResponseCallback<ReportRecords.ReportRecord>, params: HashMap<String, String?>) {
        // params reach the form unfiltered, so callers decide which keys are present.
        retrofit.create(ReportService::class.java).assignPlayer(params).enqueue(PlayerAssignCallback(this, resultCallback))
    }

    fun fetchReportSource(url: String?, resultCallback: ApiManager.ResponseCallback<ReportSource>) {
        val call: Call<JsonObject> = retrofit.create(ReportService::class.java).get(url)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    Log.d(logTag, "Get ReportSource: Success - " + response)
                    val jsonObject = response.body() as JsonObject
                    val reportSource = gson.fromJson(jsonObject, ReportSource::class.java)

                    // The message is a fixed text, since this reply carries no "detail" element
                    // that is read.
                    resultCallback.onResult(true, "ReportSource loaded", reportSource)
                } else {
                    val errorMsg = ApiManager.instance.parseError(response.errorBody()!!.string())
                    Log.d(logTag, "Get ReportSource: Failed - $errorMsg")
                    resultCallback.onResult(false, errorMsg)
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(logTag, "Get ReportSource: Failed - " + t.localizedMessage)
                resultCallback.onResult(false, "No connection")
            }
        })
    }

    internal interface ReportService {
        @GET("api/rv2/report_index/")
        fun getReportIndex(@Query("application") application: String?): Call<JsonObject?>

        /**
         * Unlike the GET above, these paths begin with a slash, so Retrofit resolves them from the
         * host root instead of appending them to the base URL's path.
         */
        @FormUrlEncoded
        @POST("/api/rv2/report_index/")
        fun assignPlayer(@FieldMap params: HashMap<String, String?>): Call<JsonObject>

        @FormUrlEncoded
        @PUT("/api/rv2/report/")
        fun submitReport(@FieldMap params: HashMap<String, String?>?): Call<JsonObject>

        @GET
        operator fun get(@Url url: String?): Call<JsonObject>
    }
}
