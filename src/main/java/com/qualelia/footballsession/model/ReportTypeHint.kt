/*
 * Holds hint text for a report type, defaulting the type id to -1 and the texts to "-". toString
 * prints "null hint" when no reportType is set.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName
import java.util.Objects

class ReportTypeHint {
    var pk: Int = 0
    var reportType: ReportType? = null
    var report_type: Int = -1
    var short_hint: String = "-"
    var description: String = "-"

    @SerializedName("age_groups")
    var ageGroups: Array<Int?>? = null
    var ageGroups_: MutableList<AgeGroup> = mutableListOf()

    var positions: Array<Int?>? = null
    var positions_: MutableList<Position> = mutableListOf()

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun toString(): String {
        return "${reportType?.title} hint"
    }
}
