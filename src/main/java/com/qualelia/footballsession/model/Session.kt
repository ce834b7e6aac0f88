/*
 * Holds one training session with its note, theme, programme, age level and drills, and builds an
 * analytics bundle from it. Sessions sort so that the most recently updated comes first.
 */
package com.qualelia.footballsession.model

import android.os.Bundle

import com.google.gson.annotations.SerializedName

import java.util.Date

class Session : Comparable<Session> {
    var pk = -1
    var title: String? = null
    var note: String = ""
    var noteObject: Note? = null
    var primaryTheme: PrimaryTheme? = null
    var programme: Programme? = null
    @SerializedName("age_level")
    var ageLevel: AgeLevel? = null
    /**
     * Date(1) is one millisecond after the epoch, so a session that is never given dates sorts
     * after every dated one.
     */
    var createdDate = Date(1)
    var updatedDate = Date(1)
    var drills : MutableList<Drill> = ArrayList()
    var delete = false
    init {
        // The init block runs before any caller can set note, so noteObject takes note's initial
        // value, and later assignments to note do not reach it.
        noteObject = Note().also {
            it.text = note
            it.title = "Session Note"
        }
    }

    fun onCreateAnalyticsBundle() : Bundle {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("programme", programme?.title ?: "")
        bundle.putString("age_level", ageLevel?.title ?: "")
        return bundle
    }

    override fun toString(): String {
        return title ?: ""
    }

    override fun compareTo(other: Session): Int {
        // The operands are reversed to give descending order: with updatedDate at 2000 ms and at
        // 1000 ms, the 2000 one returns negative and sorts first.
        return other.updatedDate.compareTo(updatedDate)
    }


}
