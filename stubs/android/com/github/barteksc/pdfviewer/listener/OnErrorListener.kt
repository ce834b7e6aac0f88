// Stand-in for com.github.barteksc:android-pdf-viewer's OnErrorListener (the library is not in any
// registry here and renders through native code).
package com.github.barteksc.pdfviewer.listener

/** Told when a document cannot be opened. */
interface OnErrorListener {
    fun onError(t: Throwable?)
}
