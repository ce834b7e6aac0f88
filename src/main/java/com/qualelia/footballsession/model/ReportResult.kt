/*
 * Holds one generated report: its links, creation time, free-text sections and a summary array per
 * four-corner. It also carries a nested Profile with the player's details and overall score.
 * Summary and Profile are inner classes, so each instance keeps a reference to an enclosing
 * ReportResult. This nested Profile is separate from the model package's Profile class.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.util.Date

class ReportResult {
    var profile: Profile? = null
    var report_link: String? = null
    var report_link_pdf: String? = null

    var created_at: Date? = null
    var uuid: String? = null
    var fc_model: String? = null
    var important: String? = null
    var further: String? = null
    var about: String? = null
    var comment: String? = null
    var summary: Array<Summary>? = null

    inner class Summary {
        var fourCorner: FourCorner? = null
        var text: String? = null
        var diagram_text: String? = null
        var body_start_header: String? = null
        @SerializedName("segments")
        var segments: Array<Segment>? = null
    }

    inner class Profile {
        var report_type: String? = null
        var player_name: String? = null
        var player_email: String? = null
        var position: String? = null
        var age_group: String? = null
        var body_height: String? = null
        var body_shape: String? = null
        var overall_score = 0f
    }

    companion object {
        private const val TAG = "--ReportResult"
    }
}
