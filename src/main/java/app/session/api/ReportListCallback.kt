/*
 * Handles the reply to ReportApi.getReportRecords and gives the caller a ReportRecords value built
 * from the response body. The "detail" element becomes the message as JSON text. Error bodies are
 * reduced through ApiManager.instance.parseError, and a transport failure reports only "No
 * connection", while the throwable's message goes to the ReportApi's log.
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.ReportRecords
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ReportListCallback(private val api: ReportApi, resultCallback: ApiManager.ResponseCallback<ReportRecords>) : Callback<JsonObject?> {
    private val resultCallback: ApiManager.ResponseCallback<ReportRecords>

    init {
        this.resultCallback = resultCallback
    }

    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        if (response.isSuccessful) {
            Log.d(api.logTag, "Report Listing: Success " + response)
            val jsonObject = response.body() as JsonObject
            // The whole body is parsed as ReportRecords.
            val records = api.gson.fromJson(jsonObject, ReportRecords::class.java)
            // The same body that was parsed whole also supplies "detail", so that element's JSON
            // text, with quotes for a string, is the message.
            resultCallback.onResult(true, jsonObject.get("detail").toString(), records)
        } else {
            val errorMsg = ApiManager.instance.parseError(response.errorBody()!!.string())
            Log.d(api.logTag, "Report Listing: Failed - $errorMsg")
            resultCallback.onResult(false, errorMsg)
        }
    }

    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Log.d(api.logTag, "Report Listing: Failed - " + t.localizedMessage)
        // The fixed text matches the other report callbacks, letting callers show one offline
        // message.
        resultCallback.onResult(false, "No connection")
    }
}
