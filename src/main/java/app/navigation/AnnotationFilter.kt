package app.navigation

import b.d.c.b_2
import b.d.c.c_2

/**
 * Matches only fields that carry the [FieldOnly] annotation; classes never match.
 */
class AnnotationFilter : b_2 {
    /**
     * Matches only members that carry the FieldOnly annotation.
     */
    override fun a(info: c_2): Boolean {
        return info.a.getAnnotation(FieldOnly::class.java) != null
    }

    /**
     * Classes are never matched.
     */
    override fun a(clazz: Class<*>): Boolean {
        return false
    }
}
