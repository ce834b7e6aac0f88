/*
 * Describes a club whose colour and logo are kept as strings: an integer colour becomes a hex code
 * and a bitmap becomes Base64 JPEG text.
 */
package com.qualelia.footballsession.model

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

data class Club(
    var pk: Int = 0,
    var title: String? = null,
    var email: String? = null
) {
    var color: String? = null

    fun setColorFromInt(color: Int) {
        // Masking drops the alpha byte and the format pads to six digits, so 0xFF0000FF becomes
        // "#0000FF".
        this.color = java.lang.String.format("#%06X", 0xFFFFFF and color)
    }

    var logo: String? = null

    fun setLogoString(logo: Bitmap?) {
        val byteArrayOutputStream = ByteArrayOutputStream()
        logo?.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        // A null bitmap leaves the stream empty and stores an empty string rather than null.
        this.logo = logo?.let {
            Base64.encodeToString(
                byteArrayOutputStream.toByteArray(),
                Base64.DEFAULT
            )
        } ?: ""
    }

    var programme: String? = null
    var sponsors: Array<Sponsor>? = null

    override fun toString(): String {
        return "Club(pk=$pk, title=$title, email=$email, color=$color, logo=$logo, programme=$programme, sponsors=${sponsors?.contentToString()})"
    }
}
