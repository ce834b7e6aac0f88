/*
 * Stores a chosen language code in the private "user" preferences and applies it to a Context's
 * resource configuration, also publishing the resulting Context as App.appContext so later
 * resource lookups use that locale.
 */
package app.data

import android.content.Context
import com.qualelia.footballsession.view.App
import java.util.Locale

/**
 * Returns null when setLocale has never stored a language or last stored null.
 */
fun getPersistedLanguage(context: Context): String? {
    return context
        .getSharedPreferences("user", Context.MODE_PRIVATE)
        .getString("Locale.Helper.Selected.Language", null)
}

fun setLocale(context: Context, language: String?): Context {
    var ctx = context
    context
        .getSharedPreferences("user", Context.MODE_PRIVATE)
        .edit()
        .putString("Locale.Helper.Selected.Language", language)
        .apply()

    val updateLocale = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
    // A null language only removes the stored value; the configuration and App.appContext are left
    // unchanged and the original context is returned.
    if (language != null) {
        if (updateLocale) {
            val locale = Locale(language)
            val configuration = ctx.resources.configuration
            configuration.setLocale(locale)
            ctx.resources.updateConfiguration(configuration, ctx.resources.displayMetrics)
        } else {
            val locale = Locale(language)
            val configuration = ctx.resources.configuration
            configuration.setLocale(locale)

            ctx = context.createConfigurationContext(configuration)
        }
        App.appContext = ctx
    }
    return ctx
}
