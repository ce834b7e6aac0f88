/*
 * Describes a scoring segment, with its four corner id from the payload and a separately held
 * FourCorner object. Equality and hashing depend only on pk, which ReportSource relies on when it
 * collects distinct segments and matches a question's segment. Sorting uses order instead.
 */
package com.qualelia.footballsession.model

import app.navigation.Exclude
import com.google.gson.annotations.SerializedName
import java.util.Objects

class Segment: Comparable<Segment> {
    var pk: Int = 0
    var title: String? = null
    var definition: String? = null
    var highscore_text: String? = null
    var score: Float = 0.0f
    var order: Int = 0

    @SerializedName("four_corner")
    var four_corner: Int? = null

    @Exclude
    var fourCorner_: FourCorner? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (null == other || javaClass != other.javaClass) return false
        val that = other as Segment
        return pk == that.pk
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun compareTo(other: Segment): Int {
        return order.compareTo(other.order)
    }
}
