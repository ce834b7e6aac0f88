package app.ui.form

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.navigation.KeyboardHelper

/**
 * Hides the soft keyboard as soon as the user starts dragging the list.
 */
class ListScrollListener(private val activity: Activity) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only the start of a drag; flings settling and programmatic scrolls keep the keyboard.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            KeyboardHelper.hideKeyboard(activity)
        }
    }
}
