package com.qualelia.footballsession.model

/**
 * An ability level inside an age group; age_group is the raw id, ageGroup_ the resolved object.
 */
class AgeLevel {
    var pk: Int = 0
    var title: String? = null
    var age_group: Int? = null
    var ageGroup_: AgeGroup? = null

    /**
     * List filters match against this text.
     */
    override fun toString(): String {
        return title ?: ""
    }
}
