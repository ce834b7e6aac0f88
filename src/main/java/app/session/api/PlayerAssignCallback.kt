/*
 * Handles the reply to ReportApi.assignPlayer, turning the "record" element into one ReportRecord
 * with the ReportApi's shared Gson. Error bodies go through ApiManager.instance.parseError, and
 * that parsed message is what the caller gets. A transport failure gives the caller the fixed text
 * "No connection", while the exception's own message goes only to the log.
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.ReportRecords
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayerAssignCallback(private val api: ReportApi, resultCallback: ApiManager.ResponseCallback<ReportRecords.ReportRecord>) : Callback<JsonObject> {
    private val resultCallback: ApiManager.ResponseCallback<ReportRecords.ReportRecord>

    init {
        this.resultCallback = resultCallback
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful) {
            Log.d(api.logTag, "Player assigned: Success")
            val jsonObject = response.body() as JsonObject

            val reportRecord = api.gson.fromJson(jsonObject["record"], ReportRecords.ReportRecord::class.java)
            // The message is the JSON text of "detail", so a string value keeps its surrounding
            // quotes.
            resultCallback.onResult(true, jsonObject["detail"].toString(), reportRecord)
        } else {
            val errorMsg = ApiManager.instance.parseError(response.errorBody()!!.string())
            Log.d(api.logTag, "Player assigned: Failed - $errorMsg")
            resultCallback.onResult(false, errorMsg)
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.d(api.logTag, "Player assigned: Failed - ${t.localizedMessage}")
        // Callers can tell this case from an HTTP error only by the message text, since both pass
        // false.
        resultCallback.onResult(false, "No connection")
    }
}
