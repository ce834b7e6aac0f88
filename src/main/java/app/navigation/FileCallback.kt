package app.navigation

import java.io.File

/**
 * Hears from a PdfDownloadTask. onProgress comes from the download thread with a status code
 * (-1 connecting, -2 downloading with the percentage, 1 written, 2 ready); the finished file
 * arrives on the main thread through onFileDownloaded.
 */
interface FileCallback {
    /**
     * Both methods do nothing by default, so implementers override only what they need.
     */
    fun onProgress(code: Int, value: Long) {}

    fun onFileDownloaded(file: File) {}
}
