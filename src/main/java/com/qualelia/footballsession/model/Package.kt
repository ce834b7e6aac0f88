/*
 * Holds a package row from the data: a pk and its title.
 */
package com.qualelia.footballsession.model

class Package {
    var pk: Int = 0
    var title: String? = null

    override fun toString(): String {
        return title ?: ""
    }
}
