package app.navigation

import android.content.Context
import android.graphics.Color
import android.text.Html

/**
 * Colour helpers. parse reads a colour string such as "#RRGGBB"; parseColor and contrastColor give
 * the foreground for a background of that colour: black or white, by the same luma test as the
 * screens (darkness below 0.5 gets black). ClubColors.clubColorHex is built from parseColor.
 */
object ColorParser {
    /**
     * A string it cannot read, such as a malformed hex value, throws IllegalArgumentException.
     */
    fun parse(color: String?): Int = Color.parseColor(color)

    fun parseColor(color: String?): Int = contrastColor(color)

    fun contrastColor(color: String?): Int = getContrastColor(parse(color))
}

/** Black or white, whichever reads better on [color]. */
fun getContrastColor(color: Int): Int {
    // Luma weights: pure red (255, 0, 0) gives darkness 1 - 0.299 = 0.701, so white.
    val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
    // Mid grey (128, 128, 128) gives darkness about 0.498, just below 0.5, so black.
    return if (darkness < 0.5) Color.BLACK else Color.WHITE
}

/** Black or white text for a background given as a colour string. */
fun String.getContrastForeground(): Int = getContrastColor(Color.parseColor(this))

/**
 * Text content as shown in detail and help pages: content marked up with HTML tags is rendered
 * from the HTML, plain text (with its "- " bullets and blank lines) is shown as it is. Null
 * content gives an empty text.
 */
@Suppress("UNUSED_PARAMETER")
fun formatContent(context: Context, content: String?): CharSequence {
    if (content == null) return ""
    // A tag such as "<b>" or "</p>" selects HTML; "a < b" does not, as a letter or slash must
    // follow '<'.
    return if (Regex("<[a-zA-Z/][^>]*>").containsMatchIn(content)) {
        // Compact mode separates block elements with single line breaks.
        Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)
    } else {
        content
    }
}
