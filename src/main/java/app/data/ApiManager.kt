/*
 * Sets up the app's single backend access point: on first use the companion builds three Retrofit
 * instances on one base URL and hands them, with a shared Gson, to the API classes kept in its
 * lateinit fields. Two of those Retrofit instances go through an OkHttp interceptor that adds the
 * user's token header to each request, and the third adds no header. ResponseCallback is the
 * result shape callers pass to the APIs, and parseError turns an error body into the message shown
 * to the user.
 */
package app.data

import android.util.Log
import app.navigation.AnnotationFilter
import app.session.api.ClubSessionApi
import app.session.api.LoginApi
import app.session.api.PracticeApi
import app.session.api.ProfileApi
import app.session.api.ReportApi
import app.session.api.ResourceApi
import app.session.api.SessionClient
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The private constructor leaves the companion's instance as the only object, and its methods keep
 * no state of their own.
 */
class ApiManager private constructor() {

    /**
     * Joins by plain concatenation with no separator added, so uri must carry whatever slash
     * belongs between it and BASE_URL.
     */
    fun buildUrl(uri: String?): String {
        return BASE_URL + uri
    }

    /**
     * Expects a JSON object and returns its "detail" value as text, so {"detail":"Not found."}
     * gives "Not found."; a body that isn't JSON, or that lacks "detail" (JSONObject.get then
     * throws), gives "Server Error".
     */
    fun parseError(result: String): String {
        var message: String
        try {
            Log.d("NETWORK", result)
            val jObjError = JSONObject(result)
            Log.d("Api Error: ", jObjError.toString())
            message = jObjError.get("detail").toString()
        } catch (e: Exception) {
            e.printStackTrace()
            message = "Server Error"
        }

        return message
    }

    /**
     * Subclasses override only the overload their API call invokes, and the others stay empty
     * no-ops.
     */
    open class ResponseCallback<T> {
        open fun onResult(success: Boolean, message: String?, data: T? = null, code: Int = -99) {}

        open fun onResult(success: Boolean, message: String?, data: T? = null) {}

        open fun onResult(success: Boolean, message: String?, code: Int) {}
    }

    /**
     * Reads UserManager.instance.token on every request rather than at construction, so a token
     * set after login applies to clients built earlier.
     */
    class AuthInterceptor(private val variant: Int) : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            val builder = request.newBuilder().header("Authorization", "Token " + UserManager.instance.token)
            request = builder.build()
            return chain.proceed(request)
        }

        companion object {

            /**
             * Shared instances, each added to one of the clients built in the companion init.
             */
            val TOKEN_DEFAULT = AuthInterceptor(0)
            val TOKEN_ALT = AuthInterceptor(1)
        }
    }

    companion object {

        val instance = ApiManager()
        fun buildUrl(uri: String?) = instance.buildUrl(uri)

        /**
         * Builds a callback from a lambda for callers that only need the data overload.
         */
        fun <T> ResponseCallback(block: (Boolean, String?, T?) -> Unit): ResponseCallback<T> = object : ResponseCallback<T>() {
            override fun onResult(success: Boolean, message: String?, data: T?) = block(success, message, data)
        }

        /**
         * Taken from the JVM system property "backend.url" when it is set, otherwise from the
         * fallback; it is read once when the companion initialises, so later changes to the
         * property don't reach the clients.
         */
        val BASE_URL: String = System.getProperty("backend.url", "https://backend.example")
        /**
         * These fields are assigned in the init block below, which runs when the companion is
         * first touched, so reads through ApiManager find them already set.
         */
        lateinit var loginApi: LoginApi
        lateinit var reportApi: ReportApi
        lateinit var sessionClient: SessionClient
        lateinit var clubSessionApi: ClubSessionApi
        lateinit var practiceApi: PracticeApi
        lateinit var profileApi: ProfileApi
        lateinit var resourceApi: ResourceApi

        init {
            // This Gson, with its 12-hour date format and AnnotationFilter exclusion, goes only to
            // the API classes; the Retrofit converters below use GsonConverterFactory's own
            // default Gson.
            val gson = GsonBuilder()
                    .setDateFormat("MMM d, yyyy hh:mm:ss aaa")
                    .addSerializationExclusionStrategy(AnnotationFilter())
                    .create()

            // Client for the login calls: it adds the token header and a whole-call timeout of
            // 200000 ms, which is 200 seconds, while clientDef sets no call timeout.
            val clientAlt = OkHttpClient.Builder()
                    .addInterceptor(AuthInterceptor.TOKEN_ALT)
                    .callTimeout(200000, TimeUnit.MILLISECONDS)
                    .build()
            val retrofitInterceptorAlt = Retrofit.Builder()
                    .client(clientAlt)
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

            val clientDef = OkHttpClient.Builder()
                    .addInterceptor(AuthInterceptor.TOKEN_DEFAULT)
                    .build()
            val retrofitInterceptorDef = Retrofit.Builder()
                    .client(clientDef)
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

            // No OkHttp client is given, so requests carry no Authorization header; only LoginApi
            // receives this instance.
            val retrofitNoHeaders = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

            //repositories
            loginApi = LoginApi(retrofitInterceptorAlt, retrofitNoHeaders, gson)
            reportApi = ReportApi(retrofitInterceptorDef, gson)
            sessionClient = SessionClient(retrofitInterceptorDef, gson)
            clubSessionApi = ClubSessionApi(retrofitInterceptorDef, gson)
            practiceApi = PracticeApi(retrofitInterceptorDef, gson)
            profileApi = ProfileApi(retrofitInterceptorDef, gson)
            resourceApi = ResourceApi(retrofitInterceptorDef, gson)
        }
    }
}
