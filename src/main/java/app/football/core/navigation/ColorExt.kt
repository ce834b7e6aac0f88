package app.football.core.navigation

import app.navigation.ColorParser

/**
 * The foreground (black or white) for a background of this colour string, as ColorParser.parseColor.
 */
fun String?.parseColor(): Int = ColorParser.parseColor(this)
