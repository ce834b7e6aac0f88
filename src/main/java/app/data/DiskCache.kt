/*
 * Saves lists as JSON files in the app files directory and reads them back as typed lists, with
 * the same Date adapter on both sides so dates round-trip in one format; tag only labels the log
 * lines. BackgroundTask is a small AsyncTask wrapper that runs a Task off the main thread.
 */
package app.data

import android.os.AsyncTask
import android.util.Log
import app.navigation.DateAdapter
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.qualelia.footballsession.view.App
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.ArrayList
import java.util.Date

class DiskCache(val tag: String) {

    val logTag = "--DiskManager"

    /**
     * A null list writes nothing and leaves any old file as it was; otherwise FileWriter truncates
     * the file and it is fully replaced.
     */
    fun save(items: List<Any?>?, fileName: String) {
        if (items == null) return

        val path = File(App.appContext?.filesDir?.path, fileName)
        val fos = FileWriter(path)
        val bw = BufferedWriter(fos)

        try {
            val gson = GsonBuilder()
                    .registerTypeAdapter(Date::class.java, DateAdapter())
                    .create()
            // Serialises a copy of the list, not the caller's own list.
            gson.toJson(items.toMutableList(), bw)
            Log.d(logTag, "~~" + tag + " saving Ok")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(logTag, "~~" + tag + " saving NOT Ok")
        } catch (e: JsonIOException) {
            e.printStackTrace()
            Log.d(logTag, "~~" + tag + " saving NOT Ok")
        } finally {
            // close sits in finally so it runs even when flush throws.
            try { bw.flush() } finally { bw.close() }
        }
    }

    @Throws(IOException::class)
    fun <T> load(clazz: Class<Array<T>>, fileName: String): List<T> {
        val items = ArrayList<T>()
        var reader: BufferedReader? = null

        try {
            reader = BufferedReader(FileReader(File(App.appContext?.filesDir?.path, fileName)))
            val gson = GsonBuilder()
                    .registerTypeAdapter(Date::class.java, DateAdapter())
                    .create()
            // An empty file gives null, which loads as an empty list.
            val t = gson.fromJson(reader, clazz) as Array<T>?
            if (t != null) items.addAll(t)
            Log.d(logTag, "~~" + tag + " loading Ok - " + items)
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(logTag, "~~" + tag + " loading NOT Ok")
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            Log.d(logTag, "~~" + tag + " loading NOT Ok")
        } finally {
            // reader stays null when opening the file failed, so there is nothing to close.
            reader?.close()
        }

        return items
    }

    class BackgroundTask : AsyncTask<Void, Void, String> {
        var callback: Task

        interface Task {
            fun run()
        }

        constructor(callback: Task) {
            this.callback = callback
        }

        /**
         * A task cancelled before it starts skips run, and the empty string result is returned
         * either way.
         */
        override fun doInBackground(vararg params: Void): String {
            if (!isCancelled)
                callback.run()
            return ""
        }
    }

}
