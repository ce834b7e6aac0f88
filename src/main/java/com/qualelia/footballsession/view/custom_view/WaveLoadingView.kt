package com.qualelia.footballsession.view.custom_view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.footballsessions.club.education.android.R
import kotlin.math.roundToInt

class WaveLoadingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val dotAnimators: MutableList<ObjectAnimator> = mutableListOf()

    init {
        orientation = HORIZONTAL
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Ten dots. Each attach adds ten more TextViews and animators, because nothing is removed
        // on detach.
        for (i in 1..10) {

            val dotView = TextView(context).apply {
                setText(R.string.dot)
                setTextColor(Color.WHITE)
                // The pixel density is applied on top of the scaled sp size. For example, 14 at
                // density 2.0 gives textSize 28sp.
                textSize = (Resources.getSystem().displayMetrics.density * 14f).roundToInt().toFloat()
                addView(this)
            }

            ObjectAnimator.ofPropertyValuesHolder(
                    dotView,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -20f)).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                duration = 300
                // Staggers the dots by 100ms, from 100ms to 1000ms, so they rise one after another
                // as a wave.
                startDelay = (i * 100).toLong()
                start()
                dotAnimators.add(this)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Cancelled animators remain in dotAnimators, and the list is never cleared.
        if (dotAnimators.isNotEmpty()) {
            for (animator in dotAnimators) {
                animator.cancel()
                animator.removeAllListeners()
            }
        }
    }
}
