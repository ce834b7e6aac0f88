/*
 * Describes a physical attribute by its code, the options it offers and the option picked.
 * Attributes sort by pk, and options sort by order.
 */
package com.qualelia.footballsession.model

class Physio : Comparable<Physio> {
    var pk = 0
    var title: String? = null

    var code: String = ""

    var options = arrayOf<Option>()

    var selectedOption: Option? = null
    override fun compareTo(other: Physio): Int {
        return pk.compareTo(other.pk)
    }

    /**
     * Both codes can be read from anywhere but can only be reassigned inside Physio.
     */
    companion object {
        var BODY_HEIGHT = "BODY_HEIGHT"
            private set
        var BODY_SHAPE = "BODY_SHAPE"
            private set
    }

    class Option(
        var order: Int,
        var title: String?,
        var code: String?
    ) :
        Comparable<Option> {
        /**
         * An option with a null title shows as an empty string.
         */
        override fun toString(): String {
            return if (title == null) "" else title!!
        }

        override fun compareTo(other: Option): Int {
            return order.compareTo(other.order)
        }
    }
}
