package app.navigation

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * Matches only fields that carry the [Exclude] annotation; classes never match.
 */
class AnnotationFilter : ExclusionStrategy {
    /**
     * Matches only members that carry the Exclude annotation.
     */
    override fun shouldSkipField(info: FieldAttributes): Boolean {
        return info.getAnnotation(Exclude::class.java) != null
    }

    /**
     * Classes are never matched.
     */
    override fun shouldSkipClass(clazz: Class<*>): Boolean {
        return false
    }
}
