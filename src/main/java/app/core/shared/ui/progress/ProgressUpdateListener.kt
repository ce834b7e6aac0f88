package app.core.shared.ui.progress

import android.animation.ValueAnimator
import android.view.View

/**
 * Moves the view sideways by each animated value (in dp), to the right for a positive direction
 * and to the left for a negative one.
 */
class ProgressUpdateListener(private val view: View, private val direction: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must be built with int values; a float animator makes this cast fail.
        val value = animation.animatedValue as Int
        // Density turns dp into pixels: value 10, direction -1, density 2.0 gives -20 px.
        view.translationX = value * direction * view.resources.displayMetrics.density
    }
}
