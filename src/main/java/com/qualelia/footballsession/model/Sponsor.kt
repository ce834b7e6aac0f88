/*
 * Value holder for a sponsor's title and logo, both defaulting to empty.
 */
package com.qualelia.footballsession.model

data class Sponsor (var title: String? = "", var logo: String? = "") {
}
