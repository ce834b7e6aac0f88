// Stand-in for com.github.barteksc:android-pdf-viewer's OnLoadCompleteListener.
package com.github.barteksc.pdfviewer.listener

/** Told the page count once a document is open. */
interface OnLoadCompleteListener {
    fun loadComplete(nbPages: Int)
}
