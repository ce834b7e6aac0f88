/*
 * Reads and updates the player profile over one endpoint path, GET to fetch and a form POST to
 * update. Fetching parses the "profile" object and its "club_sponsors" array. It then stores the
 * result in UserManager and persists it before telling the caller. Updating builds a form from the
 * Profile's fields and hands the reply to ProfileUpdateCallback, which shares this object's Gson
 * and log tag.
 */
package app.session.api

import android.util.Log
import app.data.ApiManager
import app.data.UserManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.model.Sponsor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

class ProfileApi internal constructor(internal val retrofit: Retrofit, internal val gson: Gson) {
    /**
     * Also used by ProfileUpdateCallback, so both fetch and update lines log under one tag.
     */
    internal val logTag: String = "--ProfileAPI"

    /**
     * Posts the edited name, club, qualification and, when one was picked, the new photo; null
     * values are left out of the form.
     */
    fun updateProfile(profile: Profile, resultCallback: ApiManager.ResponseCallback<Profile>) {
        val map = HashMap<String, String>()
        profile.name?.let { map["name"] = it }
        profile.club_title?.let { map["club_title"] = it }
        profile.qualification?.let { map["qualification"] = it }
        // photo is a non-null string here, so an empty value means no new photo and the field is
        // simply not sent.
        if (profile.photo.isNotEmpty()) map["photo"] = profile.photo
        retrofit.create(ProfileService::class.java).updateProfile(map).enqueue(ProfileUpdateCallback(this, map, resultCallback))
    }

    /**
     * The in projection lets a callback written for any supertype of Profile receive the result.
     */
    fun fetchProfile(resultCallback: ApiManager.ResponseCallback<in Profile>) {
        val call = retrofit.create(ProfileService::class.java).get()
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    Log.d(logTag, "Profile Get: Success \n" + response)
                    Log.d(logTag, "Profile Get: Success \n${response.body()}")

                    val jsonObject = response.body() as JsonObject
                    val profile = gson.fromJson(jsonObject.get("profile"), Profile::class.java)

                    // Sponsors are parsed on their own from the same "profile" object and set
                    // after the profile is stored, so the stored profile carries this array
                    // whatever the Profile parse produced for that field.
                    val sponsors: Array<Sponsor> = gson.fromJson((jsonObject.get("profile") as JsonObject).get("club_sponsors"), Array<Sponsor>::class.java)

                    UserManager.instance.profile = profile
                    UserManager.instance.profile.club_sponsors = sponsors
                    // Runs after both assignments so the saved preferences include the sponsors;
                    // the caller is told only after saving.
                    UserManager.instance.savePreferences()
                    resultCallback.onResult(true, jsonObject.get("detail").toString(), profile)
                } else {
                    Log.d(logTag, "Profile Get: Failed " + response)
                    resultCallback.onResult(false, response.toString())
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(logTag, "Profile Get: Failed " + t.localizedMessage)
                resultCallback.onResult(false, t.localizedMessage)
            }
        })
    }

    /**
     * Both calls use the same relative path; the method and the form encoding tell a read from an
     * update.
     */
    internal interface ProfileService {
        @GET("api/rv2/player_profile/")
        fun get(): Call<JsonObject>

        @FormUrlEncoded
        @POST("api/rv2/player_profile/")
        fun updateProfile(@FieldMap params: Map<String, String>): Call<JsonObject>
    }
}
