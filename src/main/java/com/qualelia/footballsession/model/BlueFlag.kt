/*
 * Holds one flag entry read by Gson: integer ids for segment, age group, positions and report
 * types, plus object-typed counterparts that start empty or null.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class BlueFlag {
    var pk = 0
    var segment: Int? = null

    @SerializedName("age_group")
    var ageGroup: Int? = null
    var positions: Array<Int?>? = null

    @SerializedName("report_type")
    var reportTypes: Array<Int?>? = null
    var hint: String? = null
    var positions_: MutableList<Position?> = ArrayList()
    var reportTypes_: MutableList<ReportType?> = ArrayList()
    var segment_: Segment? = null
    var ageGroup_: AgeGroup? = null
}
