/*
 * Describes a report type read by Gson, holding age group and position ids from the payload next
 * to lists for the matching objects. Equality and hashing use only pk, while sorting uses order,
 * so two types with different pk but the same order compare as 0.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName
import java.util.Objects

class ReportType: Comparable<ReportType> {

    var pk: Int = 0
    var title: String? = null
    var code: String? = null
    var order: Int = 0
    var description: String? = null
    var short_hint: String? = null

    @SerializedName("age_groups")
    var ageGroups: Array<Int?>? = null
    var ageGroups_: MutableList<AgeGroup?> = mutableListOf()

    var positions: Array<Int?>? = null
    var positions_: MutableList<Position?> = mutableListOf()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (null == other || javaClass != other.javaClass) return false
        val that = other as ReportType
        return pk == that.pk
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun toString(): String {
        return title ?: ""
    }

    override fun compareTo(other: ReportType): Int {
        return order.compareTo(other.order)
    }

    companion object {
        val CODE_INITIAL = "INITIAL"
        val CODE_OPTIMUM = "OPTIMUM"
        val CODE_COMPREHENSIVE = "COMPREHENSIVE"
    }
}
