/*
 * Holds the club colour and its hex form, refreshed from the user's profile; the defaults stay in
 * place while the profile or its club_color is null.
 */
package app.data

import app.navigation.ColorParser

object ClubColors {
    val instance get() = this

    var clubColor = "#ffffff"
    var clubColorHex = "#000000"

    init {
        updateColors()
    }

    fun updateColors() {
        val profile = UserManager.instance.profile
        val c = profile?.club_color
        if (c != null) {
            clubColor = c
            clubColorHex = "#" + Integer.toHexString(ColorParser.parseColor(c))
        }
    }

}
