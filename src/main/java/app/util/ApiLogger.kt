package app.util

import android.util.Log
import retrofit2.Response

/**
 * Logs a Retrofit reply under the caller's tag; the error body is left unread for the caller.
 */
object ApiLogger {
    fun log(message: String, response: Response<*>, tag: String) {
        // No separator follows message, so callers end it with one, e.g. "Login: ".
        Log.d(tag, "$message${response.code()} ${response.message()} ${response.body()}")
    }
}
