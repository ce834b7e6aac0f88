/*
 * Shows the report held in ReportManager.currentReport with a header, a score and an animated
 * checklist, submits it, and then either downloads the generated PDF or goes back with an error.
 * onViewCreated fills the header and list and starts the submission with a ReportLoadingCallback
 * built on this fragment. When the adapter's animations end, onAllAnimationsFinished acts only if
 * dataReady is true, then uses reportReady to choose between downloading reportResult and showing
 * errorMessage. PdfDownloadCallback updates the loading text while the file downloads and then
 * opens ReportPDF on the saved file.
 */
package com.qualelia.footballsession.view.report_screen

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.data.ApiManager
import app.data.FootballDataStore
import app.data.ReportManager
import app.navigation.FileCallback
import app.navigation.FragmentNavigator
import app.navigation.PdfDownloadTask
import app.report.adapter.ReportLoadingAdapter
import app.report.adapter.ReportLoadingAdapter.AnimationsListener
import app.report.adapter.ReportLoadingAdapter.LoadingItem
import app.report.adapter.ReportLoadingCallback
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.ReportResult
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment
import java.io.File
import java.util.Calendar

class ReportLoading: BaseListFragment<LoadingItem>(), AnimationsListener {
    lateinit var reportSource: ReportSource
    /**
     * Both flags start false, so finishing the animations does nothing until dataReady has been
     * set to true.
     */
    var dataReady: Boolean = false
    var reportReady: Boolean = false
    var submitPending: Boolean = false
    var reportResult: ReportResult? = null
    var errorMessage: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be assigned before the header or the submission below reads it, because it is
        // lateinit.
        reportSource = ReportManager.instance.currentReport

        headerLayout.visibility = View.VISIBLE

        nameText.text = reportSource.player?.name
        // Each detail looks up the store entry by the pk of the report's value, so a null value or
        // a pk missing from the store leaves the text null.
        detailOneText.text = reportSource.ageGroup?.let {
            FootballDataStore.instance.ageGroups[it.pk]
        }?.title
        detailTwoText.text = reportSource.position?.let {
            FootballDataStore.instance.positions[it.pk]
        }?.title
        detailThreeText.text = reportSource.reportType?.let {
            FootballDataStore.instance.reportTypes[it.pk]
        }?.title


        // Formats with one decimal in the default locale, for example a total of 87.46 shows as
        // "87.5%".
        scoreBoxText.text = "${String.format("%.1f", reportSource.getTotalScore())}%"
        scoreBoxText.visibility = View.VISIBLE

        // Keep no recycled views of the default view type
        recyclerView.recycledViewPool.setMaxRecycledViews(0,0)

        // Starts the view in its loading state at 0%; the callback below later moves the progress
        // bar and text.
        fab.visibility = View.GONE
        waveLoadingView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        loadingLayout.visibility = View.VISIBLE
        loadingText.text = "${getString(R.string.report_generating)} 0%"

        val context = activity
        // The list is built only while the fragment is attached, but the submission after this
        // block runs in either case.
        if (context != null) {
            (context as MainActivity).title = getString(R.string.report_summary)

            val itemList : MutableList<LoadingItem> = mutableListOf()
            val cornerList = FootballDataStore.instance.fourCorners.values.toMutableList()
            // Sorted by the corners' natural order, giving one row per corner and then a single
            // comment row at the end.
            cornerList.sort()

            for (i in cornerList.indices) {
                itemList.add(LoadingItem(cornerList[i]))
            }

            itemList.add(LoadingItem(comment = Note(getString(R.string.comment))))

            setItemAdapter(context,
                    ReportLoadingAdapter(context, itemList, reportSource, this), enableSwipeDelete = false)
        }

        // Stamps the current time and resets submitted to false before the report is sent.
        reportSource.submittedDate = Calendar.getInstance().time
        reportSource.submitted = false
        ApiManager.reportApi.submitReportSource(reportSource,
                ReportLoadingCallback(this))
    }

    fun showConnectionError(message: String) {
        // Does nothing once the fragment is detached, since the dialog needs an activity.
        val context = activity ?: return

        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.connection_error))
        builder.setMessage(message)
        builder.setPositiveButton(R.string.okay, DismissListener)
        builder.setCancelable(true)

        val dialog = builder.create()
        dialog.show()
    }

    override fun onAllAnimationsFinished() {
        // If the animations end while dataReady is still false, nothing happens here beyond
        // setting submitPending.
        submitPending = true
        if (dataReady) {
            if (reportReady) {
                if (activity != null)
                    downloadReport(reportResult)
            }
            else {
                activity?.let {
                    // Pops this screen first, then shows the dialog on the same activity with the
                    // stored errorMessage.
                    it.supportFragmentManager.popBackStack()
                    showConnectionError(errorMessage)
                }
            }
        }
    }

    // Process PDF stuff

    fun downloadReport(result: ReportResult?) {
        // The bar and text show 100% before the checks, so they read complete even when the method
        // returns without downloading.
        progressBar.progress = 100
        loadingText.text = "${getString(R.string.report_submitted)} 100%"
        val context = activity ?: return
        result ?: return

        // The name comes from the result's uuid, for example uuid "a1" gives
        // "player_report_a1.pdf"; keepFile keeps it on disk for ReportPDF to read.
        val downloadTask = PdfDownloadTask("player_report_${result.uuid}.pdf")
        downloadTask.callback = PdfDownloadCallback(context, this, result)
        downloadTask.keepFile = true
        downloadTask.execute(ApiManager.instance.buildUrl(result.report_link_pdf))
    }

    // Handles download completion and progress

    class PdfDownloadCallback(private val hostActivity: FragmentActivity,
                              private val loading: ReportLoading,
                              result: ReportResult): FileCallback {

        override fun onFileDownloaded(file: File) {
            val reportPDF = ReportPDF()

            reportPDF.pdfFile = file

            // If the fragment has been removed while downloading, the file is not cached and there
            // is no navigation.
            if (loading.isAdded) {
                ReportManager.instance.cacheFile = file
                FragmentNavigator.replaceFragmentAnimated(hostActivity, reportPDF)
            }
        }

        override fun onProgress(code: Int, percent: Long) {
            // The bar is set on the calling thread, while the text change is posted to the main
            // looper.
            loading.progressBar.progress = percent.toInt()
            Handler(Looper.getMainLooper()).post(object: Runnable {
                override fun run() {
                    // Code 1 means generated, -1 generating, -2 preparing the preview, and 2
                    // ready, which also swaps the spinner for the done icon; other codes leave the
                    // text unchanged.
                    when (code) {
                        1 -> loading.loadingText.text =
                                "${loading.getString(R.string.report_generated)} $percent%"
                        -1 -> loading.loadingText.text =
                                "${loading.getString(R.string.report_generating)} $percent%"
                        -2 -> loading.loadingText.text =
                                "${loading.getString(R.string.report_preparing_preview)} $percent%"
                        2 -> {
                            loading.loadingProgressBar.visibility = View.GONE
                            loading.doneIcon.visibility = View.VISIBLE
                            loading.loadingText.text =
                                    "${loading.getString(R.string.report_ready_preview)} $percent%"
                        }
                    }
                }
            })
        }

    }

    // Dialog callbacks

    object DismissListener: DialogInterface.OnClickListener {
        /**
         * One shared listener that only closes the dialog it was attached to.
         */
        override fun onClick(dialog: DialogInterface, which: Int) { dialog.dismiss() }
    }
}
