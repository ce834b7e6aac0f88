package app.util

import android.text.Editable

/**
 * Name clean-up: surrounding blanks are dropped and runs of whitespace inside become one space.
 */
fun String.cleaned(): String = trim().replace(Regex("\\s+"), " ")

fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)

/**
 * The flag emoji of a two-letter country code, e.g. "GB".
 */
fun String.toFlagEmoji(): String {
    // Regional indicators start at U+1F1E6; "GB" gives U+1F1EC U+1F1E7. Fewer than two characters
    // throws.
    val first = Character.codePointAt(this.uppercase(), 0) - 'A'.code + 0x1F1E6
    val second = Character.codePointAt(this.uppercase(), 1) - 'A'.code + 0x1F1E6
    return String(Character.toChars(first)) + String(Character.toChars(second))
}
