/*
 * Draws a row of white dots that bob up and down in a wave while the view is attached. Each attach
 * adds the dot views and one animator per dot to dotAnimators. Each detach cancels those animators
 * and removes the views, so attach and detach must pair up.
 */
package com.qualelia.footballsession.view.custom_view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.footballsessions.club.education.android.R

class WaveLoadingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val dotAnimators: MutableList<ObjectAnimator> = mutableListOf()

    init {
        orientation = HORIZONTAL
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Ten dots, made on each attach; detach removes them.
        for (i in 1..10) {

            val dotView = TextView(context).apply {
                setText(R.string.dot)
                setTextColor(Color.WHITE)
                // In sp, which the view scales for the screen.
                textSize = 14f
                // Inside apply, addView resolves to this LinearLayout, which adds the dot as its
                // child.
                addView(this)
            }

            // With only one value per property, the animator starts from the dot's current
            // translation. X is held at 0 and Y moves up to -20 px and back.
            ObjectAnimator.ofPropertyValuesHolder(
                    dotView,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -20f)).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                duration = 300
                // Staggers the first start, from 100 ms for dot 1 to 1000 ms for dot 10, so each
                // dot's 300 ms bounce is offset into a wave.
                startDelay = (i * 100).toLong()
                start()
                dotAnimators.add(this)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // The dots and their animators go; the next attach makes them again.
        if (dotAnimators.isNotEmpty()) {
            for (animator in dotAnimators) {
                animator.cancel()
                animator.removeAllListeners()
            }
        }
        dotAnimators.clear()
        removeAllViews()
    }
}
