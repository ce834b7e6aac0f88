/*
 * Models a drill read by Gson, with themes, key factors, focus areas, outcomes, age groups and
 * programmes arriving as integer ids. Equality and hashing use only pk. The natural order ranks
 * coach rating, then primary theme, both descending, then pk ascending. Sorting therefore needs
 * coach_rating to hold an integer string and primary_theme to be set.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import java.util.Objects

class Drill : Comparable<Drill> {
    var pk = 0
    var title: String? = null
    var coach_rating: String? = null
    var equipment: String? = null
    var organization: String? = null
    var purpose: Int? = null
    var diagram: String? = null
    var summary: String? = null
    var variation_up: String? = null
    var variation_down: String? = null
    var primary_theme: Int? = null
    var secondary_theme: Int? = null
    var key_factors: Array<Int?>? = null
    var focus_areas: Array<Int?>? = null
    var learning_outcomes: Array<Int?>? = null
    var phase: Int? = null

    @SerializedName("age_group")
    var age_level: Array<Int?>? = null
    var unlocked = false

    @SerializedName("programmes_field")
    var programmes: Array<Int?>? = null
    var programmes_: MutableList<Programme> = ArrayList()

    @SerializedName("four_corners")
    var fourCorners: Array<Int?>? = null
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val drill = other as Drill
        return pk == drill.pk
    }

    override fun hashCode(): Int {
        return Objects.hashCode(pk)
    }

    /**
     * Throws NullPointerException when coach_rating is null and NumberFormatException when it is
     * not numeric.
     */
    val coachRating: Int
        get() = coach_rating!!.toInt()

    override fun toString(): String {
        return title ?: ""
    }

    override operator fun compareTo(other: Drill): Int {
        // Comparing other against this gives descending order: ratings 5 and 3 put the 5 first.
        var result = other.coachRating.compareTo(this.coachRating)
        if (result == 0) {
            result = other.primary_theme!!.compareTo(this.primary_theme!!)
            if (result == 0) {
                // pk breaks remaining ties in ascending order, so drills with different pk never
                // compare as equal.
                result = Integer.compare(this.pk, other.pk)
            }
        }
        return result
    }
}
