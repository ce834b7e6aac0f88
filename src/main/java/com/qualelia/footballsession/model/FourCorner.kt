package com.qualelia.footballsession.model

import java.util.Objects

/**
 * One of the four corners a report is scored on, shown with its own colour (#RRGGBB).
 */
class FourCorner : Comparable<FourCorner> {
    var pk: Int = 0
    var title: String? = null
    var color: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        // Comparing classes means a subclass instance never equals a FourCorner.
        return pk == (other as FourCorner).pk
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun toString(): String {
        return title ?: ""
    }

    override fun compareTo(other: FourCorner): Int {
        // Ordering by pk agrees with equals, so a TreeSet keeps one corner per pk.
        return pk.compareTo(other.pk)
    }
}
