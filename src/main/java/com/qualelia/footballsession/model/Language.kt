/*
 * Pairs a display title with a code, and toString shows the title.
 */
package com.qualelia.footballsession.model

data class Language(
    var title: String? = "",
    var code: String? = ""
) {
    override fun toString(): String {
        return title!!
    }
}
