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

    /**
     * Collects the display options and listeners; load() opens the document. The one-letter
     * fields are the library's own (obfuscated) field names, which some screens set directly:
     * c enableSwipe, d enableDoubletap, e onLoad, f onError, h defaultPage, i swipeHorizontal,
     * n spacing, p pageFitPolicy; a() is load().
     */
    inner class Configurator(private val document: File?) {
        @JvmField var c = true
        @JvmField var d = true
        @JvmField var e: OnLoadCompleteListener? = null
        @JvmField var f: OnErrorListener? = null
        @JvmField var h = 0
        @JvmField var i = false
        @JvmField var n = 0
        @JvmField var p = FitPolicy.WIDTH
        var autoSpacing = false

        fun enableSwipe(enable: Boolean) = apply { c = enable }
        fun enableDoubletap(enable: Boolean) = apply { d = enable }
        fun onLoad(listener: OnLoadCompleteListener?) = apply { e = listener }
        fun onError(listener: OnErrorListener?) = apply { f = listener }
        fun defaultPage(page: Int) = apply { h = page }
        fun swipeHorizontal(horizontal: Boolean) = apply { i = horizontal }
        fun spacing(spacing: Int) = apply { n = spacing }
        fun pageFitPolicy(policy: FitPolicy) = apply { p = policy }
        fun autoSpacing(autoSpacing: Boolean) = apply { this.autoSpacing = autoSpacing }

        fun a() = load()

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
                    e?.loadComplete(result)
                } else {
                    f?.onError(result as Throwable)
                }
            }
        }
    }
}
