package app.data

/**
 * The report screens' name for [ApiManager.ResponseCallback].
 */
typealias ResponseCallback<T> = ApiManager.ResponseCallback<T>
