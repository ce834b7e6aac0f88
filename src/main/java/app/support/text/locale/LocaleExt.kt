package app.support.text.locale

import java.util.Locale

/**
 * A language code such as "en" or "zh" as a Locale.
 */
fun String.toLocale(): Locale = Locale(this)
