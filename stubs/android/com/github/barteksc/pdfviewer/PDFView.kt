// Stand-in for com.github.barteksc:android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer.PDFView).
// The real viewer renders through native pdfium code that cannot run on the JVM; this one only opens
// the file: a file that does not start with "%PDF" goes to the error listener, any other file to the
// load-complete listener with its page count (the number of "/Type /Page" objects, at least 1).
package com.github.barteksc.pdfviewer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.File
import java.io.IOException

class PDFView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    /** Pages of the document shown last; 0 before one has loaded. */
    var pageCount = 0
        private set

    /** The file shown last. */
    var file: File? = null
        private set

    fun fromFile(file: File?): Configurator = Configurator(file)

    /** Collects the display options and listeners; load() opens the document. */
    inner class Configurator(private val document: File?) {
        // These options are only stored and never read; nothing is drawn, whereas the library lays
        // pages out and renders them with these settings.
        private var swipeEnabled = true
        private var doubletapEnabled = true
        private var loadCompleteListener: OnLoadCompleteListener? = null
        private var errorListener: OnErrorListener? = null
        private var firstPage = 0
        private var horizontal = false
        private var spacingPx = 0
        private var fitPolicy = FitPolicy.WIDTH
        private var autoSpacing = false

        fun enableSwipe(enable: Boolean) = apply { swipeEnabled = enable }
        fun enableDoubletap(enable: Boolean) = apply { doubletapEnabled = enable }
        fun onLoad(listener: OnLoadCompleteListener?) = apply { loadCompleteListener = listener }
        fun onError(listener: OnErrorListener?) = apply { errorListener = listener }
        fun defaultPage(page: Int) = apply { firstPage = page }
        fun swipeHorizontal(horizontal: Boolean) = apply { this.horizontal = horizontal }
        fun spacing(spacing: Int) = apply { spacingPx = spacing }
        fun pageFitPolicy(policy: FitPolicy) = apply { fitPolicy = policy }
        fun autoSpacing(autoSpacing: Boolean) = apply { this.autoSpacing = autoSpacing }

        /** Opens the document and reports to the listeners on the main thread. */
        fun load() {
            val result: Any = try {
                val bytes = document?.readBytes() ?: throw IOException("No file")
                val text = String(bytes, Charsets.ISO_8859_1)
                if (!text.startsWith("%PDF")) throw IOException("Not a PDF file: ${document.name}")
                maxOf(1, Regex("/Type\\s*/Page(?![a-zA-Z])").findAll(text).count())
            } catch (t: IOException) {
                t
            }
            Handler(Looper.getMainLooper()).post {
                if (result is Int) {
                    file = document
                    pageCount = result
                    loadCompleteListener?.loadComplete(result)
                } else {
                    errorListener?.onError(result as Throwable)
                }
            }
        }
    }
}
