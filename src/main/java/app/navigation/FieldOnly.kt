package app.navigation

/**
 * Kept at runtime so it can be found through reflection on fields.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class FieldOnly
