/*
 * Downloads the PDF of a single resource and renders it in a PDFView, showing a progress dialog
 * while it loads. The caller sets resource before the view is created. onViewCreated then builds
 * the dialog and calls loadPdf, which starts a PdfDownloadTask whose callback passes the
 * downloaded file to the viewer. downloadTask and downloadedAgain are shared across loadPdf calls,
 * so a render failure can trigger one fresh download, and leaving the view cancels whichever
 * download is current.
 */
package com.qualelia.footballsession.view.drawer

import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.data.ApiManager
import app.data.ClubColors
import app.navigation.FileCallback
import app.navigation.PdfDownloadTask
import app.progress.ProgressDialog
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.footballsessions.club.education.android.R
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualelia.footballsession.model.Resource
import java.io.File

@Suppress("unused")
open class DrawerResPDF : Fragment() {

    /**
     * DrawerRes sets this before the fragment is added; if it is null, loadPdf does nothing.
     */
    var resource: Resource? = null

    lateinit var progressDialog: ProgressDialog
    lateinit var pdfView: PDFView
    lateinit var fab: FloatingActionButton
    /** The download running for this view; it stops when the view goes. */
    var downloadTask: PdfDownloadTask? = null
    /** Set once a file that failed to render has been downloaded again; it is not retried twice. */
    var downloadedAgain = false

    override fun onDestroyView() {
        super.onDestroyView()
        downloadTask?.cancel(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_pdf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pdfView = view.findViewById(R.id.pdfView)
        fab = view.findViewById(R.id.fab)
        // The club colour string is parsed on each view creation to tint the button.
        val color = Color.parseColor(ClubColors.clubColor)
        fab.backgroundTintList =  ColorStateList.valueOf(color)
        activity?.let {
            progressDialog = ProgressDialog(it)
            loadPdf(progressDialog)
        }
    }

    open fun loadPdf(progressDialog: ProgressDialog) {

        // Both a resource and an attached activity are needed; without either, no dialog is shown
        // and no download starts.
        resource?.let { resource ->

            activity?.let { a ->
                progressDialog.dialog.show()
                val uri = Uri.parse(resource.file)
                // The last segment of the file path names the download; for example, a file of
                // docs/drills.pdf gives drills.pdf.
                val downloadTask = PdfDownloadTask(uri.lastPathSegment ?: return)
                this.downloadTask = downloadTask
                // Cancelling the dialog stops the download and leaves the screen, since the PDF
                // cannot be shown without it.
                progressDialog.dialog.setOnCancelListener {
                    downloadTask.cancel(true)
                    progressDialog.dialog.dismiss()
                    a.onBackPressed()
                }
                downloadTask.callback = object : FileCallback {
                    override fun onProgress(code : Int, value :Long) {
                        // Only code -2 with a nonzero value moves the dialog's progress; every
                        // other code is ignored.
                        when (code) {
                            -2 -> {
                                if(value != 0L){
                                    progressDialog.setProgress(value.toInt())
                                }
                            }
                        }
                    }

                    override fun onFileDownloaded(file: File) {
                        pdfView.fromFile(file).apply {
                            enableSwipe(true)
                            // On a render error, download once more unless the user cancelled
                            onError(object : OnErrorListener {
                                override fun onError(t: Throwable?) {
                                    // The retry deletes the file and calls loadPdf again, which
                                    // starts a fresh download and sets a new cancel listener.
                                    if(!downloadTask.isCancelled && !downloadedAgain){
                                        downloadedAgain = true
                                        file.delete()
                                        loadPdf(progressDialog)
                                    }
                                }
                            })
                            // The dialog stays up until the PDF has rendered, not merely until it
                            // has downloaded.
                            onLoad(object : OnLoadCompleteListener {
                                override fun loadComplete(pages: Int) {
                                    progressDialog.dialog.dismiss()
                                }
                            })
                            swipeHorizontal(false)
                            enableDoubletap(true)
                            // Pages scroll vertically and fit the view's width, starting at the
                            // first page with no gap between pages.
                            pageFitPolicy(FitPolicy.WIDTH)
                            defaultPage(0)
                            spacing(0)
                        }.load()

                    }
                }
                // ApiManager builds the download address from the same file path whose last
                // segment named the file.
                downloadTask.execute(ApiManager.instance.buildUrl(resource.file))
            }

        }
    }
}
