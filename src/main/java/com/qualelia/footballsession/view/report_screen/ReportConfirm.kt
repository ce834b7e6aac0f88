/*
 * Asks the user to confirm sending the current report, then submits it through the report API
 * behind a blocking progress dialog. onViewCreated takes the report from
 * ReportManager.currentReport and wires up the confirm button. submitReport marks the report as
 * submitted, shows the dialog, and passes the activity, the dialog and the fragment to a
 * ReportSubmitCallback that receives the outcome.
 */
package com.qualelia.footballsession.view.report_screen

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import app.data.ApiManager
import app.data.ReportManager
import app.report.adapter.ReportSubmitCallback
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.template.BaseConfirmFragment

class ReportConfirm : BaseConfirmFragment() {
    /**
     * Set in onViewCreated. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var reportSource: ReportSource

    private fun submitReport(confirm: ReportConfirm) {
        // Disabled first so that a second tap cannot start another submission. Nothing in this
        // file enables it again, and with no activity it stays disabled and nothing is sent.
        confirm.confirmButton.isEnabled = false
        val activity = confirm.activity
        if (activity != null) {
            val reportSource: ReportSource = confirm.reportSource
            // Set before the request is made, so the object the API call receives is already
            // marked submitted.
            reportSource.submitted = true
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val progressBar = ProgressBar(activity)
            progressBar.isIndeterminate = true
            progressBar.layoutParams = layoutParams
            val layout = LinearLayout(activity)
            layout.addView(progressBar)
            val builder: AlertDialog.Builder = AlertDialog.Builder(
                activity
            )
            builder.setView(layout)
            // Not cancellable, so neither Back nor a tap outside closes it while the request runs.
            // The dialog is handed to the callback below.
            builder.setCancelable(false)
            val alertDialog: AlertDialog = builder.create()
            // Must come before show, because window features cannot be requested once the dialog's
            // content has been set.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window: Window? = alertDialog.window
            // A transparent background leaves only the spinner visible.
            window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            alertDialog.show()
            ApiManager.reportApi.submitReportSource(
                confirm.reportSource, ReportSubmitCallback(
                    activity,
                    alertDialog,
                    confirm
                )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read each time the view is created, so the fragment submits whichever report was current
        // at that moment.
        reportSource = ReportManager.currentReport
        messageView.text = getString(R.string.report_submit_confirmation)
        confirmButton.text = getString(R.string.submit)
        confirmButton.setOnClickListener {
            submitReport(this)
        }
    }
}
