/*
 * A primary theme, ordered by pk; toString shows the title, or an empty text when the title is
 * null.
 */
package com.qualelia.footballsession.model

class PrimaryTheme : Comparable<PrimaryTheme> {
    var pk: Int = 0
    var title: String? = null

    override fun toString(): String {
        return title ?: ""
    }

    override fun compareTo(other: PrimaryTheme): Int {
        return pk.compareTo(other.pk)
    }
}
