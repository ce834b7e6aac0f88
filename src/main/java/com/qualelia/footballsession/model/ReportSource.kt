/*
 * Holds one player report (its chosen type, player, club, age group and position, its submission
 * state, scored questions, physio values and comment) and computes weighted scores from them.
 * Assigning questions sorts them and, if no four corners are set yet, derives them from the
 * questions' segments. Scores roll up in three levels: each segment is a weighted mean using the
 * matrix entry matching this report's age group, position and type. Each four corner is the plain
 * mean of its segments, and the total is the plain mean of the four corners. Reports sort newest
 * createdDate first.
 */
package com.qualelia.footballsession.model

import android.os.Bundle
import app.navigation.Exclude
import java.util.Date
import java.util.TreeMap
import java.util.TreeSet

class ReportSource: Comparable<ReportSource> {

    var reportType: ReportType? = null
    var player: Player? = null
    var club: Club? = null
    var ageGroup: AgeGroup? = null
    var position: Position? = null

    var result_uuid: String? = null
    var language: String = "en"
    var createdDate: Date? = null

    var submitted: Boolean = false
    var submittedDate: Date? = null

    @Exclude
    var delete: Boolean = false

    var fourCorners: Array<FourCorner>? = null

    // this property is not in the payload
    @Exclude
    var questions: MutableList<Question> = mutableListOf()
        set(value) {
            // Sorts the caller's list in place and stores that same list, so the caller sees the
            // new order.
            value.sort()
            field = value
            // Four corners already set, for example from the payload, are kept. Otherwise every
            // question needs a segment with a four corner, or the !! throws.
            if(fourCorners == null) {
                val set = TreeSet<FourCorner>()
                for(q in questions) {
                    set.add(q.segment_!!.fourCorner_!!)
                }
                // The TreeSet drops duplicate corners and keeps FourCorner's natural order.
                fourCorners = set.toTypedArray()
            }
        }

    var question_records: List<SimpleQuestion> = mutableListOf()

    var playerPhysio: MutableMap<String?, String?> = TreeMap()

    var comment: Note = Note()

    // this property is not in the payload
    @Exclude
    var fileDate: Date = Date(1)
    @Exclude
    var updatedDate: Date = Date(1)
    @Exclude
    var diskUUID = ""

    fun onCreateAnalyticsBundle(): Bundle {
        val b = Bundle()
        b.putString("report_player_name", player?.name)
        b.putString("report_player_height", playerPhysio.get(Physio.BODY_HEIGHT))
        b.putString("report_player_shape", playerPhysio.get(Physio.BODY_SHAPE))
        b.putString("report_type", reportType?.title)
        b.putString("report_age_group", ageGroup?.title)
        b.putString("report_position", position?.title)
        b.putString("report_club", club?.title)
        return b
    }

    override fun compareTo(other: ReportSource): Int {
        // The operands are swapped to give descending order, newest first. Throws if either
        // createdDate is null.
        return other.createdDate!!.compareTo(createdDate!!)
    }

    private fun getElementScore(segment: Segment): Float {
        var total = 0f
        var totalScore = 0f
        for(q in questions) {
            var weight = 0f
            for(m in q.matrixs_) {
                // The segment test does not depend on m, so questions from other segments keep
                // weight 0 and add nothing to either sum.
                if(q.segment_ == segment
                    && m.ageGroup_ == ageGroup
                    && m.position_ == position
                    && m.reportType_ == reportType) {
                    weight = m.weight
                    break
                }
            }
            total += weight
            // Weighted scores keep their fractions, e.g. score 55 at weight 0.5 adds 27.5.
            totalScore += q.score * weight
        }
        // This equals totalScore / total, the weighted mean. For example, scores 55 at 0.5 and 80
        // at 1.0 give (27.5 + 80) / 1.5 ≈ 71.7. If no matrix entry matched, this is 0f/0f, which
        // is NaN.
        return (totalScore * 100/ ( 100 * total) )
    }

    fun getFourCornerScore(fourCorner: FourCorner): Float {
        // Collects the corner's distinct segments in first-seen order; contains relies on Segment
        // equality by pk.
        val segements  = mutableListOf<Segment>()
        for(q in questions) {
            val segment = q.segment_!!
            if(segment.fourCorner_ == fourCorner &&
                !segements.contains(segment)) {
                segements.add(segment)
            }
        }
        var total = 0f
        segements.forEach { segment ->
            if(segment.fourCorner_ == fourCorner) {
                total += getElementScore(segment)
            }
        }
        // A corner with no questions leaves the list empty, so this returns 0f/0, which is NaN.
        return total / segements.size
    }

    fun getTotalScore(): Float {
        var total = 0f
        // Throws if fourCorners is still null, meaning questions were never assigned and the
        // payload had none.
        for(fourCorner in fourCorners!!) {
            total += getFourCornerScore(fourCorner)
        }
        return total / fourCorners!!.size
    }

    fun isCompleted(): Boolean {
        val validQuestion = mutableListOf<Question>()
        for(q in questions) {
            // A negative score fails this test, so the report is complete only when every question
            // has a score of at least 0 and the comment has text. An empty question list passes
            // this part.
            if(q.score >= 0) {
                validQuestion.add(q)
            }
        }
        return (validQuestion.size == questions.size &&
                comment.text != null &&
                comment.text!!.isNotEmpty())

    }

    fun getQuestions(fourCorner: FourCorner, minimumScore: Int): List<Question> {
        val items = mutableListOf<Question>()
        for(q in questions) {
            if(q.segment_!!.fourCorner_ == fourCorner &&
                q.score >= minimumScore) {
                items.add(q)
            }
        }
        return items
    }

    fun getQuestions(minimumScore: Int): List<Question> {
        val items = mutableListOf<Question>()
        for(q in questions) {
            if(q.score >= minimumScore) {
                items.add(q)
            }
        }
        return items
    }

    // questions paired with the matrix weight matching this report's age group, position and type
    fun getSimpleQuestions(): List<SimpleQuestion> {
        // Unlike getElementScore, entries are matched by the selected objects' pk. A question gets
        // one item per matching entry: none if nothing matches, several if more than one does.
        val items = mutableListOf<SimpleQuestion>()
        for(q in questions) {
            for(m in q.matrixs_) {
                if(ageGroup?.pk == m.ageGroup &&
                    position?.pk == m.position &&
                    reportType?.pk == m.reportType) {
                    items.add(SimpleQuestion(q.pk, q.title, q.score.toFloat(), m.weight, q.segment_))
                }
            }
        }
        return items
    }

    data class SimpleQuestion(var pk: Int,
                              var title: String?,
                              var score: Float,
                              var weight: Float,
                              var segment_: Segment?)
    companion object {
        const val TAG = "--ReportSource"
    }

}
