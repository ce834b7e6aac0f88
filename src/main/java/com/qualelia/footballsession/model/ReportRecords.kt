/*
 * Wraps the report_list array of report records. Reading reportRecords sorts the stored array in
 * place before returning it. ReportRecord orders by created_date descending, so callers get the
 * newest record first.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.util.Date

class ReportRecords {
    @SerializedName("report_list")
    var reportRecords: Array<ReportRecord>? = null

        //sort first
        get() {
            // The sort changes the backing array itself on every read. It is stable, so records
            // with equal created_date keep their relative order.
            field?.sort()
            return field
        }

    class ReportRecord : Comparable<ReportRecord> {
        /**
         * A record left at the default Date(0), the epoch, sorts after every record with a later
         * date.
         */
        var created_date: Date = Date(0)
        var updated_date: Date = Date(0)
        var uuid: String? = null
        var player_name: String? = null
        var player_email: String? = null
        var position: String? = null
        var position_pk: Int? = null
        var player_photo: String? = null
        var age_group: String? = null
        var age_group_pk: Int? = null
        var report_link: String? = null
        var report_link_pdf: String? = null
        var report_type: String? = null
        var report_type_pk: Int? = null
        var source_url: String? = null
        var url: String? = null

        override fun toString(): String {
            return player_name ?: ""
        }

        // newest first
        override fun compareTo(other: ReportRecord): Int {
            return other.created_date.compareTo(this.created_date)
        }
    }
}
