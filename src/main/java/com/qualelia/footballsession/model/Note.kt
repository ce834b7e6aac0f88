/*
 * Holds a note's text, together with an optional hint and title.
 */
package com.qualelia.footballsession.model

data class Note(
    var text: String? = null,
    var hint: String? = null,
    var title: String? = ""
)
