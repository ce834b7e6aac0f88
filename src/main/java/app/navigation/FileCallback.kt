package app.navigation

import java.io.File

/**
 * Hears from a PdfDownloadTask. onProgress comes from the download thread with a status code
 * (-1 connecting, -2 downloading with the percentage, 1 written, 2 ready); the finished file
 * arrives on the main thread through onFileReady, which passes on to onDownloaded and
 * onFileDownloaded, so implementers override the one they name.
 */
interface FileCallback {
    fun onProgress(code: Int, value: Long) {}

    fun onFileReady(file: File) = onDownloaded(file)
    fun onDownloaded(file: File) = onFileDownloaded(file)
    fun onFileDownloaded(result: File) {}
}
