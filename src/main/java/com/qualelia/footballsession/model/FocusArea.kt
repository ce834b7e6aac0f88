package com.qualelia.footballsession.model

/**
 * primary_theme is the raw id; primary_theme_ is resolved by FootballDataStore.
 */
class FocusArea {
    var pk: Int = 0
    var title: String? = null
    var primary_theme: Int? = null
    var primary_theme_: PrimaryTheme? = null

    override fun toString(): String {
        // List filters match against this title.
        return title ?: ""
    }
}
