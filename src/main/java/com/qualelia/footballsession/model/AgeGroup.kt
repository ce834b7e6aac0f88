package com.qualelia.footballsession.model

import java.util.Objects

/**
 * An age group of the report section; identity is the pk, so copies read back from disk match the
 * loaded ones.
 */
class AgeGroup : Comparable<AgeGroup> {
    var pk: Int = 0
    var title: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing classes means a subclass instance never equals an AgeGroup.
        if (other == null || javaClass != other.javaClass) return false
        return pk == (other as AgeGroup).pk
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun toString(): String {
        return title ?: ""
    }

    /**
     * Ordering by pk agrees with equals, so a TreeSet keeps one group per pk.
     */
    override fun compareTo(other: AgeGroup): Int {
        return pk.compareTo(other.pk)
    }
}
