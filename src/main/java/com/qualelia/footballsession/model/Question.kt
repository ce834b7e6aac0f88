/*
 * Models a survey question with its hints, segment and score, plus resolved segment_, matrixs_ and
 * reportType_ objects beside the raw ids. Questions sort by the four-corner of their segment, then
 * by segment, then by pk. Because of this, segment_ and its fourCorner_ must be set on both sides
 * before any sorting.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class Question : Comparable<Question>, Cloneable {
    var pk = 0
    var title: String? = null
    var type: String? = null // Slider(Radio)/yes-no
    var hint1: String? = null
    var hint2: String? = null
    var hint3: String? = null
    var hint4: String? = null
    var segment: Int? = null
    @SerializedName("report_type")
    var reportType: Int? = null
    var matrix: Array<Int?>? = null
    var score = SCORE_INVALID
    var segment_: Segment? = null
    var matrixs_: MutableList<Matrix> = ArrayList()
    var reportType_: ReportType? = null

    /**
     * The copy is shallow, so it shares matrixs_ and segment_ with the original.
     */
    public override fun clone(): Question {
        return super.clone() as Question
    }

    override fun compareTo(other: Question): Int {
        // Throws NullPointerException through !! when either question lacks segment_ or
        // segment_.fourCorner_.
        val result = this.segment_!!.fourCorner_!!.compareTo(other.segment_!!.fourCorner_!!)
        if (result == 0) {
            val result2 = this.segment_!!.compareTo(other.segment_!!)
            return if (result2 == 0) {
                this.pk.compareTo(other.pk)
            } else {
                result2
            }
        } else {
            return result
        }
    }

    companion object {
        private const val TAG = "--Question"
        var TYPE_SLIDE = "A"
        var TYPE_YESNO = "B"
        var SCORE_INVALID = -1
        val SCORE_0 = 0
        var SCORE_25 = 25
        var SCORE_50 = 50
        var SCORE_75 = 75
    }
}
