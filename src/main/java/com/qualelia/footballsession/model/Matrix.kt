/*
 * Holds a weight for one combination of age group, report type and position. Gson reads each of
 * these as an integer id, with a matching object-typed field alongside it.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

class Matrix {
    var pk = 0

    @SerializedName("age_group")
    var ageGroup: Int? = null

    var ageGroup_: AgeGroup? = null

    @SerializedName("report_type")
    var reportType: Int? = null

    var reportType_: ReportType? = null

    var position: Int? = null
    var position_: Position? = null

    var weight = 0.0f
}
