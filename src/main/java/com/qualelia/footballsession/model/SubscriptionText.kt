/*
 * Holds the display text for a subscription package and its package id. hashCode depends on pk
 * alone, and toString gives the title.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.util.Objects

class SubscriptionText {
    var pk = 0
    var title = "-"
    var description = "-"
    var content = "-"
    @SerializedName("package")
    var packageId = -1
    var packageObject : Package? = null

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun toString(): String {
        return title
    }
}
