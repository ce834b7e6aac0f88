/*
 * Loads a named data file as one string, preferring a downloaded copy in the app cache directory
 * over the bundled asset of the same name. downloadData fetches the gzipped form from the
 * backend's media path in the background, and DataDownloadCallback writes the unzipped text into
 * that cache file, where loadData reads it next time. The Retrofit client keeps its own small
 * OkHttp HTTP cache.
 */
package app.data

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.qualelia.footballsession.view.App
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object DataLoader {
    private val BASE_URL = ApiManager.BASE_URL
    private val gson: Gson = GsonBuilder()
            .setLenient()
            .create()
    private val retrofit: Retrofit

    interface MediaService {
        @GET("media/{filename}")
        fun fetchMedia(@Path("filename") filename: String): Call<ResponseBody>
    }

    init {
        val context = App.appContext
        val cacheSize = 2 * 1024 * 1024 // 2 MB
        // The cache holds 2 * 1024 * 1024 = 2097152 bytes, and App.appContext must be set before
        // DataLoader is first touched, because the !! throws otherwise.
        val cache = Cache(context?.cacheDir!!, cacheSize.toLong())
        val client = OkHttpClient().newBuilder()
                .cache(cache)
                .build()
        retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
    }

    @Throws(IOException::class)
    fun loadData(fileName: String, listener: DataListener) {
        val context = App.appContext
        val file = File(context?.cacheDir, fileName)
        // The downloaded file wins whenever it exists; the asset is only the fallback for a first
        // run or a missing download.
        val st: InputStream = if (file.exists()) FileInputStream(file) else context!!.assets.open(fileName)

        Log.d("-----", if (file.exists())  "Reading downloaded data from disk..." else "Reading default data...")

        st.use { stream ->
            BufferedReader(InputStreamReader(stream)).use {
                val buf = StringBuilder()
                // readLine strips line breaks and the lines are appended with nothing between
                // them, so the text reaches the listener as one line; that is harmless for JSON.
                var line = it.readLine()
                while (line != null) {
                    buf.append(line)
                    line = it.readLine()
                }

                Log.d("-----", "Reading data DONE: " + buf.length)
                Log.d("-----", buf.toString())

                val data = buf.toString()
                listener.onDataLoaded(data)
            }
        }
    }

    fun downloadData(fileName: String, listener: DataListener, forceRefresh: Boolean = false)
    {
        // For "data.json" this requests "media/data.json.gz", while the callback stores the
        // unzipped text as "data.json".
        val name = fileName + ".gz"

        val service = retrofit.create(MediaService::class.java)
        val call = service.fetchMedia(name)
        val callback = DataDownloadCallback(forceRefresh, fileName, listener)
        // The call is queued asynchronously, so this returns before anything is downloaded, and
        // the listener is called only on a successful, changed response.
        call.enqueue(callback)
    }

}
