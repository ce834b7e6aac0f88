/*
 * Identifies a session by its key, with a date and a delete flag. Equality, hashing and ordering
 * all use pk alone, and higher keys sort first.
 */
package com.qualelia.footballsession.model

import java.util.Date

data class SessionId (
    var pk: Int = -1, var date: Date = Date(1), var delete: Boolean = false
    ):Comparable<SessionId> {
   override fun equals(other: Any?) =
       (other as SessionId).pk == pk


    override fun hashCode(): Int = pk

    override fun compareTo(other: SessionId): Int {
        return other.pk.compareTo(pk)
    }

}
