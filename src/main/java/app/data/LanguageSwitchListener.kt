/*
 * Toggles the app language between "zh" and "en" when a dialog button is clicked, stores the
 * choice in the "user" shared preferences, applies it as the default and configuration locale, and
 * restarts MainActivity so the screens are rebuilt in it.
 */
package app.data

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import com.qualelia.footballsession.view.App
import com.qualelia.footballsession.view.MainActivity
import java.util.Locale

class LanguageSwitchListener(val activity: Activity): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val pref = activity.getSharedPreferences("user", Context.MODE_PRIVATE) // 0 - for private mode

        var selectedLanguage : String? = pref.getString("Locale.Helper.Selected.Language", null)
        // Only a stored "zh" turns into "en"; any other value, including none, turns into "zh".
        selectedLanguage = if (selectedLanguage?.equals("zh") == true) "en" else "zh"

        pref.edit().putString("Locale.Helper.Selected.Language", selectedLanguage).apply()

        val locale = Locale(selectedLanguage)
        Locale.setDefault(locale)

        var context: Context = activity
        val config = context.resources.configuration
        config.setLocale(locale)

        // On N and later the configuration is updated in place; below that a configuration context
        // is made, and that context becomes App.appContext.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
        }
        else {
            context = context.createConfigurationContext(config)
        }
        App.appContext = context

        // restart the activity
        UserManager.instance // make sure the user manager is initialised
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing after starting the new MainActivity removes the old screen that was built in
        // the previous language.
        activity.finish()
    }

}
