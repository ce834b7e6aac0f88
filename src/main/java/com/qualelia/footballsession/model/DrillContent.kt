/*
 * Holds a drill's variations, each a nullable title and content pair.
 */
package com.qualelia.footballsession.model

class DrillContent {
    var variations: List<DrillSubContent>? = null

    data class DrillSubContent(
        var title: String? = null,
        var content: String? = null
    )

}
