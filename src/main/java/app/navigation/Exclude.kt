package app.navigation

/**
 * Marks a field left out of the JSON sent to the server (see AnnotationFilter).
 * Kept at runtime so it can be found through reflection on fields.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Exclude
