/*
 * Holds a red flag hint with the raw ids it applies to and slots for the resolved objects. The
 * JSON keys report_type and age_group fill reportTypes and ageGroup.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class RedFlag {
    var pk = 0
    var hint: String? = null
    var positions: Array<Int?>? = null
    @SerializedName("report_type")
    var reportTypes: Array<Int?>? = null
    @SerializedName("age_group")
    var ageGroup: Int? = null
    var four_corner: Int? = null

    var positions_: MutableList<Position?> = ArrayList()
    var reportTypes_: MutableList<ReportType?> = ArrayList()
    var ageGroup_: AgeGroup? = null
    var fourCorner_: FourCorner? = null
}
