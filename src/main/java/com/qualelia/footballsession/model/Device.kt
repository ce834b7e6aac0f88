/*
 * Holds a device record whose natural order is its title alone, compared case-sensitively.
 */
package com.qualelia.footballsession.model

import java.util.Date

data class Device(
    var app_id: String?,
    var title: String,
    var updated_at: Date?
) : Comparable<Device> {
    override fun compareTo(other: Device): Int {
        return this.title.compareTo(other.title)
    }
}
