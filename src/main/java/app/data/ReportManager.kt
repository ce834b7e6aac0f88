/*
 * Holds report sources in memory and writes them as JSON files, one per report named after its
 * diskUUID, in the cacheDirName directory under the app's files dir. Callers mark a report changed
 * or deleted and call persistReports, which runs ReportWriteTask through DiskCache.BackgroundTask.
 * The task first deletes the files of reports flagged delete and drops them from the list, then
 * writes each remaining report whose fileDate is older than its updatedDate.
 */
package app.data

import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.App
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.UUID
import app.navigation.DateAdapter
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException

object ReportManager {
    val instance get() = this
    var currentReport = ReportSource()
    var reports = mutableListOf<ReportSource>()
    var cacheDirName: String = ""
    var cacheFile: File? = null
    val diskCache = DiskCache("ReportManager")

    @JvmName("sortedReports")
    fun getReports(): MutableList<ReportSource> {
        reports.sort()
        return reports
    }

    fun persistReports() {
        // Only currentReport gets a new updatedDate; other reports are written only if their own
        // updatedDate already exceeds fileDate.
        currentReport.updatedDate = Calendar.getInstance().time
        DiskCache.BackgroundTask(ReportWriteTask()).execute()
    }

    fun deleteReport(report: ReportSource) {
        // The report stays in reports until ReportWriteTask runs and removes it.
        report.delete = true
        currentReport = report
        persistReports()
    }


    class ReportWriteTask: DiskCache.BackgroundTask.Task {
        override fun run() {
            val deletedReports = ArrayList<ReportSource>()
            for (each in getReports()) {
                if (each.delete) {
                    deletedReports.add(each)

                    val targetId = "reportSource-${each.diskUUID}"
                    // The directory is listed again for every deleted report; a missing directory
                    // yields an empty list, so nothing is deleted.
                    val files: MutableList<File> = File(App.appContext?.filesDir?.path, cacheDirName).listFiles()?.toMutableList() ?: mutableListOf()

                    for (f in files) {
                        if (f.name == "$targetId.json") {
                            try {
                                Log.d("DELETE-0", "DELETING... ${f.name}")
                                f.delete()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            break
                        }
                    }
                }
            }
            // Removal happens after the loop so the list is not changed while it is being
            // iterated.
            getReports().removeAll(deletedReports)

            for (each in getReports()) {
                if (each.fileDate < each.updatedDate) {
                    // We save ->
                    each.fileDate = Calendar.getInstance().time
                    // The six-character id is assigned only on a report's first write, so later
                    // writes overwrite the same file.
                    if (each.diskUUID.isBlank())
                        each.diskUUID = UUID.randomUUID().toString().subSequence(0, 6).toString()

                    val fileName = "reportSource-${each.diskUUID}"

                    val reportDir = File(App.appContext?.filesDir?.path, cacheDirName)
                    if (!reportDir.exists()) {
                        val dirMade = reportDir.mkdirs()
                        Log.d(diskCache.logTag, "writeDataToCache: Data cache directory made? $dirMade")
                    }

                    // Writing each file
                    val jFile = File(reportDir, "${fileName}.json")
                    val out = BufferedWriter(FileWriter(jFile))
                    try {
                        GsonBuilder()
                            .registerTypeAdapter(Date::class.java, DateAdapter())
                            .create()
                            .toJson(each, out)
                        Log.d(diskCache.logTag, "~~$fileName saving Ok")
                    } catch (e : IOException) {
                        e.printStackTrace()
                        Log.d(diskCache.logTag, "~~$fileName saving NOT Ok")
                    } catch (e : JsonIOException) {
                        e.printStackTrace()
                        Log.d(diskCache.logTag, "~~$fileName saving NOT Ok")
                    } finally {
                        // Flush and close run whatever the outcome, and close runs even if flush
                        // throws.
                        try { out.flush() } finally { out.close() }
                    }
                }
            }
        }
    }
}
