/*
 * Orders resources by title text; a null title sorts as the string "null".
 */
package com.qualelia.footballsession.model

class Resource: Comparable<Resource> {
    var pk: Int = 0
    var title: String? = null
    var description: String? = null
    var file: String? = null

    override fun compareTo(other: Resource): Int {
        return title.toString().compareTo(other.title.toString())
    }
}
