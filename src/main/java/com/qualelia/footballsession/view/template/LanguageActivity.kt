/*
 * Lets the user pick an app language from the club's language list and then restarts MainActivity
 * under it. onCreate styles the toolbar from the club colours, builds a non-cancelable progress
 * dialog, and shows an OptionsFragment of the profile's club languages with this activity as its
 * listener and the dialog handed to it. When a Language option is selected, onValueSelected stores
 * its code in the "user" preferences, applies it as the default locale and to App.appContext, then
 * starts MainActivity with a fade and finishes, which also dismisses the dialog.
 */
package com.qualelia.footballsession.view.template

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import app.data.ClubColors
import app.data.UserManager
import app.navigation.FragmentNavigator
import app.ui.form.FieldValueListener
import app.ui.form.FormValue

import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Language
import com.qualelia.footballsession.view.App
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.custom_view.CustomToolbar

import java.util.Locale

/**
 * Activity to change the application locale
 */
class LanguageActivity : AppCompatActivity(), FieldValueListener {

    lateinit var toolbar: CustomToolbar
    var loadingDialog: AlertDialog? = null

    override fun formatValue(item: FormValue): String? = null
    override fun onValueSelected(item: FormValue) {
        val selectedLanguage = item.value
        // A selected value that is not a Language is ignored: nothing is stored and the activity
        // stays open.
        if (selectedLanguage is Language) {
            val code = selectedLanguage.code
            // The code is stored even when null, and putString with a null value removes the key
            // from the preferences.
            getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("Locale.Helper.Selected.Language", code)
                .apply()
            val resources: Resources
            val configuration: Configuration
            // True on API 24 and above.
            val sdk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            // A null code skips every locale change, but MainActivity is still restarted below.
            if (code != null) {
                // On API 24+ the activity's own resources are updated in place and the activity
                // itself becomes the app context; below that a new context built from the changed
                // configuration is used instead.
                if (sdk) {
                    val locale = Locale(code)
                    Locale.setDefault(locale)
                    resources = this.resources
                    // This is the configuration object held by the resources, so setLocale changes
                    // it directly before it is applied.
                    configuration = resources.configuration
                    configuration.setLocale(locale)
                    resources.updateConfiguration(configuration, resources.displayMetrics)
                    App.appContext = this
                } else {
                    val locale = Locale(code)
                    Locale.setDefault(locale)
                    resources = this.resources
                    configuration = resources.configuration
                    configuration.setLocale(locale)
                    App.appContext = createConfigurationContext(configuration)
                }
            }

            // A fresh MainActivity is started so its views are inflated after the locale change,
            // and this activity then finishes.
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // Runs after every finish, including the one after a selection, so the dialog never
        // outlives the activity.
        loadingDialog?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blank)
        toolbar = findViewById(R.id.toolbar)
        toolbar.title = "Language \u8bed\u8a00"
        toolbar.setBackgroundColor(Color.parseColor(ClubColors.clubColor))
        toolbar.setTitleTextColor(Color.parseColor(ClubColors.clubColorHex))

        // dark toolbar colours get a white overflow icon, light ones a black one
        val primaryColor = Color.parseColor(ClubColors.clubColor)
        // Perceived darkness in the range 0 to 1: pure white gives 0, and pure red gives 1 - 0.299
        // = 0.701, so red gets a white icon.
        val darkness = 1 - (Color.red(primaryColor) * 0.299 + Color.green(primaryColor) * 0.587 + Color.blue(primaryColor) * 0.114) / 255
        val menuIconColor = when {
            // Darkness of exactly 0.5 falls to the else branch and gets a white icon.
            darkness < 0.5 -> Color.BLACK
            else -> Color.WHITE
        }
        toolbar.overflowIcon?.setColorFilter(PorterDuffColorFilter(menuIconColor, PorterDuff.Mode.SRC_IN))

        val progressBar = ProgressBar(this)
        progressBar.isIndeterminate = true
        // Fills the width and wraps the height.
        val progressBarLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        progressBar.layoutParams = progressBarLayoutParams

        val ll = LinearLayout(this)
        ll.addView(progressBar)

        val builder = AlertDialog.Builder(this)
            .setCancelable(false)
            .setView(ll)

        // The dialog is only built here and is not shown; the options fragment receives it below.
        loadingDialog = builder.create()
        loadingDialog?.apply {
            // The title feature is requested before the dialog is ever shown, while the window can
            // still accept it.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // offer the club's languages as options
        UserManager.profile.club_languages?.let {
            val optionsFragment = OptionsFragment.newInstance("")

            optionsFragment.items = it.toMutableList()
            optionsFragment.listener = this

            optionsFragment.dialog = loadingDialog

            // Clearing the back stack leaves the options list as the only fragment, so Back leaves
            // this activity instead of returning to an empty container.
            FragmentNavigator.replaceAndClearBackStack(
                this,
                optionsFragment
            )
        }
    }
}
