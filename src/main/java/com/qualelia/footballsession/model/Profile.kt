/*
 * Holds a user's profile, including club details, consent flags and a photo, as mutable
 * properties. The name getter cleans the stored value on each read. setPhoto turns a Bitmap into a
 * Base64 JPEG string kept in photo, or stores an empty string when given null.
 */
package com.qualelia.footballsession.model

import android.graphics.Bitmap
import android.util.Base64

import app.util.cleaned

import java.io.ByteArrayOutputStream

class Profile {

    var email: String? = null
    /**
     * Every read passes the stored value through cleaned(). A null name stays null, and cleaned()
     * is not called for it.
     */
    var name: String? = null
        get() = field?.let { it.cleaned() }
    var qualification: String? = null
    var club_title: String? = null
    var club_pk: String? = null
    var club_package: String? = null
    var club_programme: String? = null
    var club_logo: String? = null
    var club_color: String? = null
    var club_email: String? = null
    var club_sponsors: Array<Sponsor>? = null
    var club_languages: Array<Language>? = null
    var termsPolicyAgree: Boolean = false
    var marketingOptIn: Boolean = false
    var photo_url: String = ""
    var fav_team: String = ""
    var cur_club: String = ""
    var preferred_position: String = ""
    var main_club: String? = null
    var reviewString: String = ""
    var photo: String = ""

    fun setPhoto(photo: Bitmap?) {
        this.photo = if (photo == null) {
            ""
        } else {
            val stream = ByteArrayOutputStream()
            // Quality 100 is the highest JPEG setting, and Base64.DEFAULT inserts line breaks into
            // the encoded output, so the stored string may span several lines.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val image = stream.toByteArray()
            Base64.encodeToString(image, Base64.DEFAULT)
        }
    }
}
