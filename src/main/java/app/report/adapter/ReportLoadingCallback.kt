/*
 * Handles the report result response for a ReportLoading screen and always marks its data as
 * ready. Success stores the result and its uuid and persists reports. Failure keeps the message
 * and clears submittedDate. When submitPending is set, success downloads the result, while failure
 * pops the back stack and shows a connection error.
 */
package app.report.adapter

import app.data.ReportManager
import app.data.ApiManager.ResponseCallback
import com.qualelia.footballsession.model.ReportResult
import com.qualelia.footballsession.view.report_screen.ReportLoading

class ReportLoadingCallback(private val loading: ReportLoading) : ResponseCallback<ReportResult>() {
    override fun onResult(success: Boolean, message: String?, result: ReportResult?, code: Int) {
        loading.dataReady = true
        loading.reportReady = success
        if (success) {
            loading.reportSource.result_uuid = result?.uuid
            ReportManager.persistReports()
            loading.reportResult = result
            if (loading.submitPending) {
                loading.downloadReport(result)
            }
        } else {
            loading.errorMessage = message ?: ""
            if (loading.submitPending) {
                loading.activity?.supportFragmentManager?.popBackStack()
                loading.showConnectionError(loading.errorMessage)
            }
            loading.reportSource.submittedDate = null
        }
    }
}
