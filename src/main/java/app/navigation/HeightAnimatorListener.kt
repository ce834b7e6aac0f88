/*
 * On each animator frame, sets the view's layout height to the animated integer and stores that
 * height in the shared HeightCache under this listener's key.
 */
package app.navigation

import android.animation.ValueAnimator
import android.view.View

class HeightAnimatorListener(
    private val cache: HeightCache,
    private val view: View,
    private val key: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val height = valueAnimator.animatedValue as Int
        val layoutParams = view.layoutParams
        layoutParams.height = height
        view.layoutParams = layoutParams

        cache.heights.put(key, height)
    }
}
