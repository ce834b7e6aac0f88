/*
 * Keeps the user's session (device id, token, profile and data metadata) in a process-wide object
 * backed by the "user" SharedPreferences, with the profile also kept as a JSON file. The init
 * block loads the saved values when the object is first used, so App.appContext must be set by
 * then, and creates a device id if none was stored. validateToken and registerDevice end in the
 * nested callbacks, which clear the token on certain failures, save the preferences and call
 * redirect to choose the next screen.
 */
package app.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.session.api.LoginApi
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.view.App
import com.qualelia.footballsession.view.ClubSplashActivity
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.SplashActivity
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.Date
import java.util.UUID

object UserManager {
    val instance get() = this
    private var prefs: SharedPreferences?
    var profileFileName: String = ""

    var appId: String? = null
    var token: String? = null
    var profile: Profile = Profile()
    var dataName: String? = null
    var dataDate: Date? = null
    var hasViewedTerms: Boolean = false

    init {
        // If appContext is null, prefs stays null: every field keeps its default and
        // savePreferences does nothing.
        prefs = App.appContext?.getSharedPreferences("user", Context.MODE_PRIVATE)
        if (prefs != null) {
            appId = prefs!!.getString("app.id", null)
            token = prefs!!.getString("user.token", null)
            profile.email = prefs!!.getString("user.email", null)
            profile.name = prefs!!.getString("user.name", null)
            dataName = prefs?.getString("data.name", null)
            // A missing data.date yields Date(-1), one millisecond before the epoch, rather than
            // null.
            dataDate = Date(prefs?.getLong("data.date", -1) ?: -1)
            profile.club_pk = prefs!!.getString("club.pk", "")
            profile.club_logo = prefs!!.getString("club.logo", "")
            profile.club_title = prefs!!.getString("club.title", "")
            profile.club_color = prefs!!.getString("club.color", "")
            profile.club_email = prefs!!.getString("club.email", "")
            profile.club_package = prefs!!.getString("club.package", "")
            profile.club_programme = prefs!!.getString("club.programme", "")
        }

        if (appId == null) {
            val inStr = UUID.randomUUID().toString()

            // substring(0, 6) keeps six of the eight hex digits in the UUID's first group.
            appId = inStr.substring(0, 6)
            savePreferences()
        }
    }

    /**
     * Returns null on a read or parse failure, leaving profile as it was; on success profile is
     * replaced by the file's content. A missing file raises FileNotFoundException, an IOException,
     * so it is caught.
     */
    fun loadProfile(): Profile? {
        var buff: BufferedReader? = null
        try {
            val f = File(App.appContext?.filesDir?.path, profileFileName)
            buff = BufferedReader(FileReader(f))
            profile = GsonBuilder().create().fromJson(buff, Profile::class.java)
            Log.d("--UserManager", "Profile loading Ok: ")
            return profile
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d("--UserManager", "Profile loading NOT Ok")
        } catch (ex: JsonSyntaxException) {
            ex.printStackTrace()
            Log.d("--UserManager", "Profile loading NOT Ok")

        } finally {
            // buff is null only when opening the file failed, so close is skipped in that case.
            buff?.close()
        }
        return null
    }

    /** Logs this device out on the server; the callback clears the local session. */
    fun logout(activity: Activity, api: LoginApi, appId: String, callback: ApiManager.ResponseCallback<Any>) {
        api.logoutDevice(appId, callback)
    }

    fun saveProfile() {
        // Unlike loadProfile, failures here are not caught; use closes the writer even if toJson
        // throws.
        val jFile = File(App.appContext?.filesDir?.path, profileFileName)
        BufferedWriter(FileWriter(jFile)).use {
            GsonBuilder().create().toJson(profile, it)
            Log.d("--UserManager", "Profile saving Ok: ")
        }
    }

    /**
     * A null dataDate is written as -1, matching the default read in init; apply commits the edit
     * asynchronously.
     */
    fun savePreferences() {
        prefs?.apply {
            edit()
                .putString("app.id", appId)
                .putString("user.token", token)
                .putString("user.email", profile.email)
                .putString("user.name", profile.name)
                .putString("data.name", dataName)
                .putString("club.pk", profile.club_pk)
                .putString("club.logo", profile.club_logo)
                .putString("club.title", profile.club_title)
                .putString("club.color", profile.club_color)
                .putString("club.email", profile.club_email)
                .putString("club.package", profile.club_package)
                .putString("club.programme", profile.club_programme)
                .putLong("data.date", dataDate?.time ?: -1)
                .apply()
        }
    }

    fun registerDevice(activity: AppCompatActivity) {
        ApiManager.apply {
            val rep = loginApi
            val cb = rep.registerDeviceCallback(TokenRevokeCallback(activity))
            val service = rep.retrofit.create(LoginApi.LoginService::class.java)
            // init always assigns appId, so the !! fails only if appId was later set to null.
            service.registerDevice(appId!!,"WHITELABEL").enqueue(cb)
        }
    }

    fun redirect(activity: Activity) {
        // With a token, SplashActivity and AuthActivity move on to ClubSplashActivity, and
        // ClubSplashActivity moves on to MainActivity; other activities stay. Without a token, any
        // activity except AuthActivity goes to AuthActivity unless AuthActivity.sActive is set.
        // Each move finishes the current activity with a fade transition.
        if (token != null) {
            if (activity is ClubSplashActivity) {
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                activity.finish()
            }

            if (activity is SplashActivity || activity is AuthActivity) {
                activity.startActivity(Intent(activity, ClubSplashActivity::class.java))
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                activity.finish()
            }
        } else {
            if (activity !is AuthActivity && !AuthActivity.sActive) {
                activity.startActivity(Intent(activity, AuthActivity::class.java))
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                activity.finish()
            }
        }
    }

    fun validateToken(activity: AppCompatActivity) {
        ApiManager.apply {
            val rep = loginApi
            val cb = rep.pingCallback(TokenCheckCallback(activity))
            rep.retrofit.create(LoginApi.LoginService::class.java).ping().enqueue(cb)
        }
    }

    class TokenCheckCallback(private val activity: AppCompatActivity): ApiManager.ResponseCallback<Any>() {
        override fun onResult(success: Boolean, message: String?, code: Int) {
            if (!success) {
                // Only a 401 drops the token; other failures keep it, so redirect still continues
                // with the old session.
                if (code == 401) {
                    token = null
                    savePreferences()
                    Toast.makeText(activity, "Invalid token.", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(activity, "No connection...", Toast.LENGTH_SHORT).show()
                }
            }
            redirect(activity)
        }
    }

    class TokenRevokeCallback(private val activity: AppCompatActivity): ApiManager.ResponseCallback<Any>() {
        override fun onResult(success: Boolean, message: String?, code: Int) {
            // Any failure other than code -1 drops the token; success or code -1 keeps it before
            // redirecting.
            if (!success && code != -1) {
                token = null
                savePreferences()
            }
            redirect(activity)
        }
    }


}
