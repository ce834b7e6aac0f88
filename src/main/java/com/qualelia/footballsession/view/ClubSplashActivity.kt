/*
 * Shows a club-branded splash screen, then after two seconds picks the app language from the club
 * profile's language codes and the stored preference. onCreate requests the profile and fills the
 * logo, title and background from the profile that UserManager holds at that moment. It then posts
 * the language decision to a Handler, and onDestroy clears that Handler. The decision ends in one
 * of two ways: a language is settled and UserManager.redirect takes over, or the user is sent to
 * LanguageActivity to choose.
 */
package com.qualelia.footballsession.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import app.data.ApiManager
import app.data.ClubColors
import app.data.ProfileCallback
import app.data.UserManager
import app.data.getPersistedLanguage
import app.data.setLocale

import com.squareup.picasso.Picasso

import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.template.LanguageActivity

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

class ClubSplashActivity : AppCompatActivity() {

    private lateinit var splashLogo : ImageView
    private lateinit var rootLayout : ConstraintLayout
    private lateinit var titleView : AppCompatTextView
    /** Holds the delayed language step, which is dropped when the splash goes. */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_club_splash)
        ClubColors
        // The fetch is not waited on; the views below read whatever profile UserManager already
        // has.
        ApiManager.profileApi.fetchProfile(ProfileCallback(null))

        splashLogo = findViewById(R.id.iv_splash_logo)
        titleView = findViewById(R.id.tv_title)
        rootLayout = findViewById(R.id.layout)

        // Picasso.get() returns the singleton built in App, which has the shared memory cache.
        Picasso.get()
            .load(
                ApiManager.instance.buildUrl(UserManager.instance.profile.club_logo) )
            .into(splashLogo)
        titleView.text = UserManager.instance.profile.club_title
        if (UserManager.instance.profile.club_color != null)
            // parseColor accepts #RRGGBB, #AARRGGBB or a known color name; any other string
            // throws.
            rootLayout.setBackgroundColor(Color.parseColor(UserManager.instance.profile.club_color))

        // The posted block reads the profile when it runs, 2000 ms later, not as it was in
        // onCreate.
        handler.postDelayed({

            // A null list is treated as no subscription or offline: the saved preference is
            // applied if there is one, and English is stored otherwise.
            if (UserManager.instance.profile.club_languages == null) {
                if (getSharedPreferences("user",  MODE_PRIVATE).getString("Locale.Helper.Selected.Language", null) != null) {
                    Log.d("ClubSplash",
                        "-- Club has no subscription or device is offline, Has preference, move with preference " + getSharedPreferences(
                            "user",
                            MODE_PRIVATE
                        ).getString("Locale.Helper.Selected.Language", null)
                    )
                    setLocale(this@ClubSplashActivity, getPersistedLanguage(this))
                    UserManager.instance.redirect(this)
                }
                else{
                    Log.d("ClubSplash", "-- Club has no subscription or device is offline, Has no preference, set default")
                    setPreferredLanguage(this, "en")
                    UserManager.instance.redirect(this)
                }
            }else{

                val languageKeys =
                    UserManager.instance.profile.club_languages?.map { it.code }
                if (languageKeys != null) {

                    // When no preference is stored this becomes contains(null), which is false
                    // unless some code is null, so control falls to the branches below.
                    if (languageKeys.contains(getSharedPreferences("user",  MODE_PRIVATE).getString("Locale.Helper.Selected.Language", null))){
                        Log.d("ClubSplash",
                            "-- Club has subscription, Has preference in subscription, move with preference " + getSharedPreferences(
                                "user",
                                MODE_PRIVATE
                            ).getString("Locale.Helper.Selected.Language", null)
                        )
                        setLocale(this@ClubSplashActivity, getPersistedLanguage(this))
                        UserManager.instance.redirect(this)
                    }else
                    {
                        Log.d("ClubSplash",
                            "-- Club has subscription, preference not in subscription"
                        )
                        // For example, codes [fr] with a saved de store and apply fr, while codes
                        // [en, fr] with a saved de open LanguageActivity.
                        if(  languageKeys.size == 1) {
                            Log.d("ClubSplash",
                                "Club has subscription, 1 language only, set with " + languageKeys[0]
                            )
                            setPreferredLanguage(this, languageKeys[0])
                            UserManager.instance.redirect(this)
                        }
                        else if(  languageKeys.isEmpty() ) {
                            Log.d("ClubSplash",
                                "Club has no subscription, set with default en"
                            )
                            setPreferredLanguage(this, "en")
                            UserManager.instance.redirect(this)
                        }
                        else{
                            Log.d("ClubSplash","Club has subscribed with 2 language or more, move to Language screen")
                            startActivity(Intent(this, LanguageActivity::class.java))
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            // finish takes the splash off the back stack, so Back from the
                            // language screen does not return to it.
                            finish()
                        }
                    }

                }
            }

        }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the pending step means a destroyed splash never redirects or starts
        // LanguageActivity.
        handler.removeCallbacksAndMessages(null)
    }

    // Stores the language and applies it: on API 24+ to the resources, below that through a configuration context
    private fun setPreferredLanguage(context: Context, language: String?) {
        var localized = context
        // The value is written to the same user file and key that the checks in onCreate read.
        val editor: SharedPreferences.Editor = context.getSharedPreferences("user", MODE_PRIVATE).edit()
        editor.putString("Locale.Helper.Selected.Language", language)
        editor.apply()
        // A null language is still written, which clears the key, but the configuration and
        // App.appContext are left unchanged.
        if (language != null) {
            val locale = Locale(language)
            val resources: Resources = context.resources
            val configuration: Configuration = resources.configuration
            configuration.setLocale(locale)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                resources.updateConfiguration(configuration, resources.displayMetrics)
            } else {
                localized = context.createConfigurationContext(configuration)
            }
            // On API 24 and above, localized is still the passed-in context, so App.appContext
            // then refers to that context itself.
            App.appContext = localized
        }
    }
}
