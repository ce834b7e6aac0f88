package app.data

import android.util.Log
import com.qualelia.footballsession.view.App
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.GZIPInputStream

/**
 * forceRefresh - if true will download data file even if no any changes fetched
 * listener will get the data file as a string
 */
class DataDownloadCallback(private val forceRefresh: Boolean, private val fileName: String, private val listener: DataListener): Callback<ResponseBody> {

    /**
     * Called only once a response arrives; transport errors go to onFailure and the listener is
     * not called.
     */
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        Log.d("-----", "Data Status " + response.raw().code())
        Log.d("-----", "Data Status " + response.isSuccessful)

        if (response.isSuccessful) {
            Log.d("-----", "Data Ok " + response.raw().headers())

            val entityTag = response.raw().headers().get("ETAG")
            val lastModified = response.raw().headers().get("Last-Modified")

            // check eTag to see if we have newer data available for download
            if (!forceRefresh && entityTag != null && entityTag == UserManager.instance.dataName) {
                Log.d("-----", "NO new data available")
                return
            }

            Log.d("-----", "New data available " + response)

            // update user info with new data
            var d: Date? = null
            if (lastModified != null) {
                // Uses a FULL date format in UK locale, not the HTTP date format, so a header that
                // does not match makes parse throw outside the try.
                val df = SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.UK)
                d = df.parse(lastModified)
            }
            // extract data from the gzip, store it on disk and pass it to the listener
            var responseBody: String? = null
            val body = response.body()!!

            try {
                val s = StringBuilder()
                val context = App.appContext
                val f = File(context?.cacheDir, fileName)
                val out = BufferedWriter(OutputStreamWriter(FileOutputStream(f)))
                // Whole body is read into memory before unzipping.
                val zip = GZIPInputStream(ByteArrayInputStream(body.bytes()))
                val `in` = BufferedReader(InputStreamReader(zip))

                var line = `in`.readLine()
                while (line != null) {
                    s.append(line)
                    // Line breaks are dropped both in the saved file and in the string passed on.
                    out.write(line)
                    line = `in`.readLine()
                }

                out.close()
                `in`.close()
                zip.close()

                responseBody = s.toString()
                // Stored only once the data is on disk, so a failed unzip leaves the old ETag and
                // the next fetch tries again.
                UserManager.instance.dataDate = d
                UserManager.instance.dataName = entityTag
                UserManager.instance.savePreferences()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // On extraction failure the listener receives "{}" rather than null.
            listener.onDataLoaded(responseBody ?: "{}")

        } else {
            Log.d("-----", "NO new data available")
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.d("-----", "Download NOT Ok:  " + t.localizedMessage)
        t.printStackTrace()
    }
}
