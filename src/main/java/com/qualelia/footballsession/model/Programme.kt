/*
 * Describes a programme whose identity is its pk alone. equals and hashCode both use only pk, so
 * two instances with the same pk but different titles or age levels count as equal in sets and
 * maps.
 */
package com.qualelia.footballsession.model

import java.util.ArrayList
import java.util.Objects

class Programme {
    var pk: Int = 0
    var code: String? = null
    var title: String? = null
    var long_hint: String? = null
    var short_hint: String? = null
    var age_levels: IntArray? = null
    var ageLevels_: MutableList<AgeLevel> = ArrayList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as Programme
        return pk == that.pk
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    companion object {
        var COMMUNITY_DEVELOPMENT_PROGRAMME = "COMMUNITY_DEVELOPMENT_PROGRAMME"

        var ADVANCED_PROFESSIONAL_PATHWAY = "ADVANCED_PROFESSIONAL_PATHWAY"
    }

    override fun toString(): String {
        // A null title shows as an empty string rather than the text null.
        return title ?: ""
    }
}
