/*
 * Runs an endless animation on a text view while it is attached to a window, passing each animated
 * value to a ProgressUpdateListener built from this view and 1.
 */
package com.qualelia.footballsession.view.custom_view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import app.core.shared.ui.progress.ProgressUpdateListener

class AnimatedTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    var animator: ValueAnimator? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Counts from 0 up to 20 and back to 0 over 800 ms, then restarts from 0.
        animator = ValueAnimator.ofInt(0, 20, 0)
        animator?.apply {
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            interpolator = AccelerateDecelerateInterpolator()
            duration = 800
            addUpdateListener(ProgressUpdateListener(this@AnimatedTextView, 1))
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.apply {
            cancel()
            removeAllUpdateListeners()
            // Clearing the field lets the next attach build a fresh animator.
            animator = null
        }
    }
}
