/*
 * Shows one submitted report as a PDF and offers to clone it or send it on. loadPdf downloads the
 * file named after the record's uuid into a PdfDownloadTask. It links the progress dialog's cancel
 * to stopping that task and leaving the screen, and hands the file to PdfDownloadCallback to
 * render in the inherited pdfView. If rendering fails, the callback deletes the file and calls
 * loadPdf once more, guarded by downloadedAgain. reportRecord must be set before loadPdf, or
 * nothing is downloaded. When pendingDownload is set, the next time the fragment is shown runs
 * loadPdf.
 */
package com.qualelia.footballsession.view.report_screen

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import app.data.ApiManager
import app.data.ApiManager.ResponseCallback
import app.data.ClubColors
import app.data.ReportManager
import app.navigation.FileCallback
import app.navigation.FragmentNavigator
import app.navigation.KeyboardHelper
import app.navigation.PdfDownloadTask
import app.progress.ProgressDialog
import com.footballsessions.club.education.android.R
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.qualelia.footballsession.model.ReportRecords.ReportRecord
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.drawer.DrawerResPDF
import java.io.File

class ReportSubmittedPDF : DrawerResPDF() {
    var reportRecord: ReportRecord ?= null
    var pendingDownload = false

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setHasOptionsMenu(true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            KeyboardHelper.hideKeyboard(activity as MainActivity)
            activity?.setTitle(R.string.player_report)

            // A download requested while the screen was hidden runs once it is shown again, and
            // the flag is cleared so it runs only once.
            if(pendingDownload) {
                loadPdf(progressDialog)
                pendingDownload = false
            }
        }
    }

    override fun loadPdf(progress: ProgressDialog) {
        reportRecord?.let {
            // Each record gets its own file name from its uuid, so different reports never share a
            // file.
            val fileName = "player_report_${it.uuid}.pdf"
            progress.show()
            val downloadTask = PdfDownloadTask(fileName)
            // Kept in the inherited field, replacing any earlier task reference.
            this.downloadTask = downloadTask
            downloadTask.updatedDate = it.updated_date
            val activity = activity
            // The cancel listener and render callback are only attached while there is an
            // activity; the download itself starts either way.
            if(activity != null) {
                val onCancelListener = ProgressCancelListener(downloadTask, this, progress)
                progress.setOnCancelListener(onCancelListener)
                downloadTask.callback = PdfDownloadCallback(downloadTask, this, progress)
            }
            // The download URL is built by ApiManager from the record's report_link_pdf.
            downloadTask.execute(ApiManager.instance.buildUrl(it.report_link_pdf))
        }
    }

    class ProgressCancelListener(private val task: PdfDownloadTask, private val pdf: ReportSubmittedPDF, private val progress: ProgressDialog): DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface) {
            // Cancelling the dialog stops the download, closes the dialog and leaves the screen as
            // if back had been pressed.
            task.cancel(true)
            progress.dismiss()
            pdf.activity?.onBackPressed()
        }
    }

    class PdfDownloadCallback internal constructor(private val task: PdfDownloadTask, private val pdf: ReportSubmittedPDF, private val progress: ProgressDialog): FileCallback {
        override fun onFileDownloaded(result: File) {
            pdf.pdfView.fromFile(result)
                .enableSwipe(true)
                .onError(object : OnErrorListener {
                    override fun onError(t: Throwable?) {
                        // A broken file is deleted and downloaded once more unless the user cancelled
                        if (!task.isCancelled && !pdf.downloadedAgain) {
                            pdf.downloadedAgain = true
                            result.delete()
                            // The retry reuses the same dialog, which is still open because
                            // loadComplete never ran for the broken file.
                            pdf.loadPdf(progress)
                        }
                    }
                })
                .onLoad(object : OnLoadCompleteListener {
                    override fun loadComplete(nbPages: Int) {
                        // The dialog closes only once the PDF has rendered, not when the download
                        // finishes.
                        progress.dismiss()
                    }
                })
                .autoSpacing(true)
                .pageFitPolicy(FitPolicy.WIDTH)
                .defaultPage(0)
                .spacing(0)
                .load()
        }

        override fun onProgress(status: Int, progress: Long) {
            // Only updates with status -2 and a non-zero amount reach the dialog, and the Long
            // amount is narrowed to Int.
            if (status == -2 && progress != 0L) {
                this@PdfDownloadCallback.progress.setProgress(progress.toInt())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.report_result_menu, menu)

        val bgColor = Color.parseColor(ClubColors.instance.clubColor)
        // Dark icons on light club colours, light icons on dark ones
        val iconColor = (1 - (0.299 * Color.red(bgColor) + 0.587 * Color.green(bgColor) + 0.114 * Color.blue(bgColor)) / 255).let {
            if (it < 0.5) {
                Color.BLACK
            } else {
                Color.WHITE
            }
        }
        val emailMenu = menu.findItem(R.id.i_email)
        val cloneMenu = menu.findItem(R.id.i_clone)
        // SRC_IN paints each icon's shape entirely in iconColor while keeping its transparency.
        emailMenu.icon!!.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        cloneMenu.icon!!.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = false

        when (item.itemId) {
            R.id.i_clone -> {
                // Clone needs a record with a source_url; without one the item is still reported
                // as handled but nothing happens.
                reportRecord?.let {
                    it.source_url?.let { sourceUrl ->
                        ApiManager.reportApi.fetchReportSource(sourceUrl, object : ResponseCallback<ReportSource>() {
                            override fun onResult(result: Boolean, message: String?, data: ReportSource?) {
                                val activity = activity
                                if(result) {
                                    if(activity != null) {
                                        if(data != null) {
                                            // With null data the earlier
                                            // ReportManager.currentReport is kept, yet the clone
                                            // screen still opens.
                                            ReportManager.currentReport = data
                                        }
                                        FragmentNavigator.showHideFragment(activity, ReportClone(), this@ReportSubmittedPDF)
                                    }
                                } else {
                                    // Failure messages show only while the fragment is attached.
                                    if (activity != null) Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                    }
                }
                result = true
            }
            R.id.i_email -> {
                run {
                    val f = ReportPlayerAssign()
                    f.reportRecord = reportRecord
                    // The assign screen gets both the record and a reference back to this
                    // fragment.
                    f.submittedPdf = this@ReportSubmittedPDF
                    val activity = activity
                    if(activity != null) {
                        FragmentNavigator.showHideFragment(activity, f, this@ReportSubmittedPDF)
                    }
                    result = true
                }
            }
        }
        // True only for the clone and email items; any other id returns false.
        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
