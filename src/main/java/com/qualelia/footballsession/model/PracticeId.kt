package com.qualelia.footballsession.model

import java.util.Date

data class PracticeId(
    var drill_pk: Int = -1,
    var date: Date = Date(1),
    var delete: Boolean = false,
    var new: Boolean = true
) : Comparable<PracticeId> {
    // Two ids are equal when they refer to the same drill, whatever their other fields.
    override fun equals(other: Any?): Boolean {
        if (other !is PracticeId) return false
        return this.drill_pk == other.drill_pk
    }

    /**
     * Hashes on drill_pk only, consistent with equals.
     */
    override fun hashCode(): Int {
        return this.drill_pk
    }

    override fun toString(): String {
        return "PracticeId(pk=$drill_pk, date=$date, delete=$delete)"
    }

    /**
     * Reversed comparison, so ids sort by descending drill_pk. For example, ids 5, 9 and 2 sort as
     * 9, 5, 2.
     */
    override fun compareTo(other: PracticeId): Int {
        return other.drill_pk.compareTo(drill_pk)
    }
}
