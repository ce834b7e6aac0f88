/*
 * Holds five optional selections used to filter content. It can copy itself and turn four of the
 * selections' titles into an analytics Bundle.
 */
package com.qualelia.footballsession.model

import android.os.Bundle

data class Filter(
    var ageGroup: AgeGroup? = null,
    var programme: Programme? = null,
    var ageLevel: AgeLevel? = null,
    var theme: PrimaryTheme? = null,
    var phase: Phase? = null
) {
    /**
     * Builds a separate Filter holding the same five values, so fields can later be reassigned on
     * either one without affecting the other.
     */
    fun newFilter(): Filter {
        val f = Filter()
        f.ageGroup = ageGroup
        f.programme = programme
        f.ageLevel = ageLevel
        f.theme = theme
        f.phase = phase
        return f
    }

    /**
     * A missing selection or title is written as an empty string, and ageGroup is left out.
     */
    fun onCreateAnalyticsBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("programme", this.programme?.title ?: "")
        bundle.putString("age_level", this.ageLevel?.title ?: "")
        bundle.putString("primary_theme", this.theme?.title ?: "")
        bundle.putString("method_of_practice", this.phase?.title ?: "")
        return bundle
    }
}
