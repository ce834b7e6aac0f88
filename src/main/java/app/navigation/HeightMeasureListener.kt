package app.navigation

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

class HeightMeasureListener(
    private val cache: HeightCache,
    private val key: Int,
    private val view: View
) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Runs once. It removes itself first, so later layout passes cannot overwrite the stored
     * measurement.
     */
    override fun onGlobalLayout() {
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // Stores the content's full pixel height at the view's width, then collapses the view to
        // zero.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        cache.measuredHeights.put(key, view.measuredHeight)
        view.layoutParams.height = 0
        view.requestLayout()
    }
}
