/*
 * Hosts the sign-in fragments. On attach it applies a language saved in the "user" preferences,
 * then onCreate shows AuthLogin after clearing the back stack. The companion flag sActive is set
 * in onStart and cleared in onStop; an instance whose onStart finds the flag already set calls
 * finish(). While started, the activity registers delegateHolder for fragment lifecycle callbacks
 * and removes it in onStop, so registration and removal stay paired.
 */
package com.qualelia.footballsession.view.auth_screen

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import app.navigation.DelegateHolder
import app.navigation.FragmentNavigator
import app.support.text.locale.toLocale
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.App

class AuthActivity : AppCompatActivity() {

    companion object {
        var sActive = false
    }

    /**
     * Every key-down is reported as unhandled, and the superclass handling is never called.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * The configuration changes only when a language was saved earlier; with none stored, the base
     * context is used as given. The saved value is written back unchanged, and the localized
     * context is published through App.appContext for code outside the activity.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        val sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE)
        val selLanguage: String? = sharedPreferences.getString("Locale.Helper.Selected.Language", null)
        val localized: Context

        if (selLanguage != null) {

            val editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit()
            editor.putString("Locale.Helper.Selected.Language", selLanguage)
            editor.apply()

            // On API 24 and later, the activity's own resources are updated in place and the
            // activity itself serves as the localized context. Below that, a separate
            // configuration context is created instead. In both branches setLocale changes the
            // Configuration object taken from the activity's resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val localeToSwitchTo = selLanguage.toLocale()
                val resources = resources
                val configuration = resources.configuration
                configuration.setLocale(localeToSwitchTo)
                resources.updateConfiguration(configuration, resources.displayMetrics)
                localized = this
            }
            else {

                val localeToSwitchTo = selLanguage.toLocale()
                val resources = resources
                val configuration = resources.configuration
                configuration.setLocale(localeToSwitchTo)
                localized = createConfigurationContext(configuration)
            }
            App.appContext = localized

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        FragmentNavigator.replaceAndClearBackStack(this, AuthLogin())
    }

    /** The one holder registered while the activity is started. */
    private val delegateHolder = DelegateHolder(this)

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        if (sActive) finish()
        sActive = true
        supportFragmentManager.registerFragmentLifecycleCallbacks(delegateHolder, false)
    }

    override fun onStop() {
        super.onStop()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(delegateHolder)
        sActive = false
    }

}
