/*
 * A player position; equality, hash and order all use only pk.
 */
package com.qualelia.footballsession.model

import java.util.Objects

/**
 * A player position; identity is the pk.
 */
class Position : Comparable<Position> {
    var pk: Int = 0
    var title: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        // Two positions with the same pk are equal even when their titles differ, which keeps them
        // consistent with compareTo.
        return pk == (other as Position).pk
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun toString(): String {
        return title ?: ""
    }

    override fun compareTo(other: Position): Int {
        return pk.compareTo(other.pk)
    }
}
