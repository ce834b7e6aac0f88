/*
 * Fetches a URL into a file in the cache directory on a new thread and posts the file to the
 * callback on the main thread. Before fetching, it reuses a matching cached file unless that file
 * is older than updatedDate. onProgress is called from the worker thread. cancel only sets a flag,
 * which is checked between reads and before the result is posted. Set callback, keepFile and
 * updatedDate before execute; they are read on the worker thread.
 */
package app.navigation

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.qualelia.footballsession.view.App
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

/**
 * Downloads a URL into the cache directory as fileName on a background thread and hands the file
 * to callback on the main thread. A cached file of that name is used again without downloading
 * unless it is older than updatedDate. Unless keepFile is set, the file is removed when the
 * process exits.
 */
class PdfDownloadTask(val fileName: String) {

    var callback: FileCallback? = null
    var keepFile = false
    var updatedDate: Date? = null

    /**
     * Volatile because cancel writes the flag on one thread and the download loop reads it on the
     * worker thread.
     */
    @Volatile
    var isCancelled = false
        private set

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Does not stop a blocking read; the flag takes effect at the next pass of the copy loop.
     */
    fun cancel(mayInterruptIfRunning: Boolean) {
        isCancelled = true
    }

    fun execute(url: String) {
        Thread {
            val file = download(url)
            if (file != null && !isCancelled) {
                mainHandler.post {
                    // Checked again here because cancel may run after the post was queued but
                    // before it runs.
                    if (!isCancelled) callback?.onFileDownloaded(file)
                }
            }
        }.start()
    }

    private fun download(url: String): File? {
        val dir = App.appContext!!.cacheDir
        // Reuses the first cached file that FileNameFilter accepts for this task.
        val cached = dir.listFiles(FileNameFilter(this))?.firstOrNull()
        // With no updatedDate the threshold is 0, so any non-empty cached file is reused; an empty
        // file is always fetched again.
        if (cached != null && cached.length() > 0 && cached.lastModified() >= (updatedDate?.time ?: 0L)) {
            callback?.onProgress(2, 100)
            return cached
        }
        val file = File(dir, fileName)
        try {
            callback?.onProgress(-1, 0)
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                // A non-2xx status returns null without creating the file.
                if (connection.responseCode !in 200..299) {
                    Log.w(TAG, "Download of $url failed: ${connection.responseCode}")
                    return null
                }
                val total = connection.contentLengthLong
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        while (!isCancelled) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // Percentage done; for example, 500 of 2000 bytes gives 25, and an
                            // unknown length (-1) always gives 0.
                            callback?.onProgress(-2, if (total > 0) done * 100 / total else 0)
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            Log.w(TAG, "Download of $url failed", e)
            // Removes a partly written file so that a later call does not reuse it.
            file.delete()
            return null
        }
        // A cancelled copy loop exits normally, so the partial file is removed here.
        if (isCancelled) {
            file.delete()
            return null
        }
        if (!keepFile) file.deleteOnExit()
        // Status 1 (written) is sent before status 2 (ready), both at 100.
        callback?.onProgress(1, 100)
        callback?.onProgress(2, 100)
        return file
    }

    companion object {
        private const val TAG = "PdfDownloadTask"
    }
}
