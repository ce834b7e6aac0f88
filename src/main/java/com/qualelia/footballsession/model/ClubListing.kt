/*
 * Wraps the array of clubs Gson reads from the "club_list" key.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

class ClubListing {
    @SerializedName("club_list")
    var clubs: Array<Club>? = null
}
