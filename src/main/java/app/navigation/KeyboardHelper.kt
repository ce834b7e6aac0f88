package app.navigation

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard of an activity's window.
 */
object KeyboardHelper {
    fun hideKeyboard(activity: Activity?) {
        if (activity == null) return
        // Without an input service there is nothing to hide.
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        // With nothing focused, a fresh view still gives the window token to hide from.
        val view = activity.currentFocus ?: View(activity)
        // Flags 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
