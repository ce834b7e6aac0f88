/*
 * Gathers every reference table into one Gson-parsed object: each field maps to a JSON key, either
 * by annotation or by the field name itself.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

class Datas {
    /**
     * Unlike the other arrays, packages defaults to null, so callers must check it.
     */
    var packages: Array<Package>? = null

    @SerializedName("four_corners")
    var fourCorners: Array<FourCorner> = emptyArray()

    @SerializedName("report_types")
    var reportTypes: Array<ReportType> = emptyArray()

    @SerializedName("report_type_hints")
    var reportTypeHints: Array<ReportTypeHint> = emptyArray()

    @SerializedName("subscription_texts")
    var subscriptionTexts: Array<SubscriptionText> = emptyArray()

    @SerializedName("age_groups")
    var ageGroups: Array<AgeGroup> = emptyArray()

    @SerializedName("red_flags")
    var redFlags: Array<RedFlag> = emptyArray()

    @SerializedName("blue_flags")
    var blueFlags: Array<BlueFlag> = emptyArray()

    @SerializedName("drills")
    var drills: Array<Drill> = emptyArray()

    /**
     * A single object rather than an array, left null when the key is absent.
     */
    @SerializedName("drill_contents")
    var drill_contents: DrillContent? = null

    @SerializedName("segments")
    var segments: Array<Segment> = emptyArray()

    /**
     * These fields have no annotation, so their snake_case names must match the JSON keys exactly.
     */
    var focus_areas = emptyArray<FocusArea>()
    var key_factors = emptyArray<KeyFactor>()
    var learning_outcomes = emptyArray<LearningOutcome>()
    var phases = emptyArray<Phase>()
    var programmes = emptyArray<Programme>()
    var purposes = emptyArray<Purpose>()
    var primary_themes = emptyArray<PrimaryTheme>()
    var secondary_themes = emptyArray<SecondaryTheme>()
    var age_levels = emptyArray<AgeLevel>()
    var questions: Array<Question> = emptyArray()
    var positions: Array<Position> = emptyArray()
    var matrixs: Array<Matrix> = emptyArray()
}
