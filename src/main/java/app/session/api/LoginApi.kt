/*
 * Wraps the login endpoints: pin login, device logout, the device list, and factories for the ping
 * and device-registration callbacks. Pin login goes through authRetrofit and the other calls
 * through retrofit, each building a LoginService proxy per call. Results reach the caller through
 * ApiManager.ResponseCallback as a success flag, a message and the HTTP status, or -1 when no
 * response arrived. A successful login writes the token and a freshly parsed profile into
 * UserManager and saves them before the callback runs.
 */
package app.session.api

import android.os.Build
import android.util.Log
import app.data.ApiManager
import app.data.UserManager
import app.util.ApiLogger
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Device
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.model.Sponsor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

class LoginApi(
    val retrofit: Retrofit,
    val authRetrofit: Retrofit,
    val gson: Gson
) {
    /**
     * Log tag shared by the separate callback classes, which read it through their api field.
     */
    val tag: String = "--LoginAPI"

    /**
     * UserManager.instance.appId must be set before this call, since the !! below throws
     * otherwise. The device query is the manufacturer and the model joined by one space.
     */
    fun loginWithPin(pin: String, callback: ApiManager.ResponseCallback<Any>) {
        authRetrofit
            .create(LoginService::class.java)
            .login(pin, UserManager.instance.appId!!, Build.MANUFACTURER + " " + Build.MODEL, "WHITELABEL")
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        Log.d(tag, "Login: Success ${response.code()}")
                        // The body is converted from Gson's tree to org.json so that optString can
                        // supply defaults; an absent token or email becomes an empty string.
                        val json = JSONObject(gson.toJson(response.body()))

                        val token = json.optString("token")
                        val playerEmail = json.optString("player_email")
                        val detail = json.optString("detail", "")
                        val profileString = json.optString("profile", "")
                        // optString on the nested object yields its JSON text, which Gson then
                        // maps to Profile.
                        val profile = gson.fromJson<Profile>(profileString, Profile::class.java)

                        val profileJson = json.get("profile") as JSONObject
                        // When "club_sponsors" is absent the default is an empty list.
                        val clubSponsors = profileJson.optString("club_sponsors", "[]")
                        val sponsors = gson.fromJson<Array<Sponsor>>(clubSponsors, Array<Sponsor>::class.java)

                        // The profile is replaced before the sponsors are set on it.
                        // savePreferences runs after all four writes, so the saved state includes
                        // every one of them.
                        UserManager.instance.token = token
                        UserManager.instance.profile = profile
                        // The email goes on the new profile.
                        UserManager.instance.profile.email = playerEmail
                        UserManager.instance.profile.club_sponsors = sponsors
                        UserManager.instance.savePreferences()

                        // HTTP success alone is not enough: a 200 without a token, where optString
                        // returned "", reports false with the same detail and code.
                        callback.onResult(
                            !token.isNullOrEmpty(),
                            detail,
                            response.raw().code()
                        )

                    } else {
                        ApiLogger.log("Login: Failed ", response, tag)
                        // message() is the HTTP reason phrase, not the server's detail.
                        callback.onResult(
                            false,
                            response.message(),
                            response.raw().code()
                        )
                    }
                }

                override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                    Log.d(tag, "Login: Failed ${t.localizedMessage}")
                    // localizedMessage can be null, hence the fallback text.
                    callback.onResult(false, t.localizedMessage ?: "Login Failed", -1)
                }
            })
    }

    /**
     * Uses the plain retrofit instance and a POST to the devices endpoint. The detail is forwarded
     * in its JSON form, quotes included.
     */
    fun logoutDevice(appId: String, callback: ApiManager.ResponseCallback<Any>) {
        retrofit
            .create(LoginService::class.java)
            .logoutDevice(appId, "WHITELABEL")
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        val json = response.body() as JsonObject
                        Log.d("Logout Device: Success", json["detail"].toString())
                        callback.onResult(true, json["detail"].toString(), response.raw().code())
                    } else {
                        ApiLogger.log("Logout Device: Failed ", response, tag)
                        callback.onResult(
                            false,
                            response.message(),
                            response.raw().code()
                        )
                    }
                }

                override fun onFailure(call: Call<JsonObject>?, t: Throwable) {
                    Log.d(tag, "Logout Device request: Failed ${t.localizedMessage}")
                    // Every transport failure reports "No connection" with -1, whatever the cause.
                    callback.onResult(false, "No connection", -1)
                }
            })
    }

    /**
     * Returns a callback rather than enqueuing a request, so the caller attaches it to its own
     * call, such as LoginService.ping.
     */
    fun pingCallback(callback: ApiManager.ResponseCallback<Any>): Callback<JsonObject> = PingCallback(this, callback)

    /**
     * Works like pingCallback, for use with LoginService.registerDevice.
     */
    fun registerDeviceCallback(callback: ApiManager.ResponseCallback<Any>): Callback<JsonObject> = PingDeviceCallback(this, callback)

    /**
     * Parsing and logging of the list happen in DevicesCallback.
     */
    fun getDevices(callback: ApiManager.ResponseCallback<Array<Device>>) {
        retrofit
            .create(LoginService::class.java)
            .getDevices("WHITELABEL")
            .enqueue(DevicesCallback(this, callback))
    }

    /**
     * These paths have no leading slash, so Retrofit resolves them under the base URL path rather
     * than the host root.
     */
    interface LoginService {
        @GET("api/rv2/ping/")
        fun ping(): Call<JsonObject>

        @GET("api/rv2/devices/")
        fun getDevices(@Query("application") application: String): Call<JsonObject>

        /**
         * PUT registers the device; the POST to the same path below is the logout, so only the
         * HTTP method tells them apart.
         */
        @PUT("api/rv2/devices/")
        @FormUrlEncoded
        fun registerDevice(
            @Field("app_id") appId: String,
            @Field("application") application: String
        ): Call<JsonObject>

        // Get a token with a pin
        @GET("api/rv2/login/")
        fun login(
            @Query("pin") pin: String,
            @Query("app_id") appId: String,
            @Query("device") device: String,
            @Query("application") application: String
        ): Call<JsonObject>

        // Create a new user
        @POST("api/rv2/login/")
        @FormUrlEncoded
        fun requestPin(
            @Field("email") email: String,
            @Field("name") name: String?,
            @Field("marketing_opt_in") optIn: Boolean,
            @Field("terms_policy_agree") agree: Boolean,
            @Field("app_id") appId: String,
            @Field("application") application: String?
        ): Call<JsonObject>

        // Check email exists
        @GET("api/rv2/user/")
        fun isUser(
            @Query("email") email: String?,
            @Query("application") application: String
        ): Call<JsonObject>

        @POST("api/rv2/devices/")
        @FormUrlEncoded
        fun logoutDevice(
            @Field("app_id") appId: String,
            @Field("application") application: String
        ): Call<JsonObject>
    }
}
