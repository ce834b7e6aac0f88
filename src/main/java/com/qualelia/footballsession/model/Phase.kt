package com.qualelia.footballsession.model

/**
 * A method of practice; drills are grouped under their phase.
 */
class Phase : Comparable<Phase> {
    var pk: Int = 0
    var title: String? = null
    var short_hint: String? = null

    override fun toString(): String {
        return title ?: ""
    }

    /**
     * Orders by pk only, but equals is not overridden, so two phases with the same pk compare as 0
     * and still are not equal.
     */
    override fun compareTo(other: Phase): Int {
        return pk.compareTo(other.pk)
    }
}
