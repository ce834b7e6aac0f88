/*
 * Updates a loading row's bar and percent text on each animator frame. It caps the animated 0 to
 * 100 value at the corner's score rounded by rint, so a score of 72.6 stops the display at 73%.
 */
package app.report.adapter

import android.animation.ValueAnimator
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.model.ReportSource
import kotlin.math.min

class ScoreUpdateListener(private val holder: ReportLoadingAdapter.LoadingViewHolder,
                          private val corner: FourCorner,
                          private val reportSource: ReportSource) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val maxScore = Math.rint(reportSource.getFourCornerScore(corner).toDouble()).toInt()
        val value = min(maxScore, animation.animatedValue as Int)
        holder.scoreView?.text = "$value%"
        holder.progressBar?.progress = value
    }
}
