/*
 * On a submit response, success deletes the local report and cache file, persists the rest, pops
 * the back stack and logs a submit_report analytics event. Failure shows the message as a toast.
 * Either way the dialog closes and the confirm button is re-enabled.
 */
package app.report.adapter

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.data.ReportManager
import app.data.ApiManager.ResponseCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballsession.model.ReportResult
import com.qualelia.footballsession.view.report_screen.ReportConfirm

class ReportSubmitCallback(val activity: FragmentActivity,
                           val dialog: AlertDialog,
                           val confirm: ReportConfirm) : ResponseCallback<ReportResult>() {
    override fun onResult(success: Boolean, message: String?, result: ReportResult?, code: Int) {
        if (success) {
            // Delete report
            confirm.reportSource.let {
                ReportManager.deleteReport(it)
                ReportManager.cacheFile?.delete()
                ReportManager.persistReports()
            }
            // Pop everything down to the first back stack entry
            activity.supportFragmentManager.apply {
                // The flags -1 include POP_BACK_STACK_INCLUSIVE, so entry 0 is popped too.
                // getBackStackEntryAt(0) needs at least one entry on the stack.
                popBackStack(getBackStackEntryAt(0).id, -1)
            }
            confirm.apply {
                activity?.let {
                    val bundle = confirm.reportSource.onCreateAnalyticsBundle()
                    Log.d("ANALYTIC-byClick", "submit_report")
                    FirebaseAnalytics.getInstance(it).logEvent("submit_report", bundle)
                }
            }
        } else {
            Toast.makeText(confirm.context, message, Toast.LENGTH_SHORT).show()
        }
        dialog.dismiss()
        confirm.confirmButton.isEnabled = true
    }
}
