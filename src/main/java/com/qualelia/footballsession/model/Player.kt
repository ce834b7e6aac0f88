/*
 * Serializable player record whose Gson keys are player_email, player_name and player_desc, and
 * whose identity is its name alone.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Objects

class Player : Serializable {
    var pk = -1

    @SerializedName("player_email")
    var email: String? = null

    @SerializedName("player_name")
    var name: String? = null

    @SerializedName("player_desc")
    var description: String? = null

    /**
     * Hashes only the name, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return Objects.hash(name)
    }

    /**
     * Only names are compared, so players with different pk or email but the same name are equal.
     * Two players whose names are both null are also equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val player = other as Player
        return name == player.name
    }

    override fun toString(): String {
        return if (name == null) "" else name!!
    }
}
