/*
 * Counts each finished score animation on the adapter's shared completedCount and calls the
 * adapter's listener when the count equals itemCount - 1. Because the check is an equality, it
 * fires once, at exactly that count.
 */
package app.report.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log
import com.qualelia.footballsession.model.FourCorner

class AnimationEndListener(val holder: ReportLoadingAdapter.LoadingViewHolder,
                           corner: FourCorner,
                           val adapter: ReportLoadingAdapter) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        adapter.completedCount++
        Log.d("ReportLoading", "Adapter ${adapter.completedCount}")
        Log.d("ReportLoading", "Adapter ${adapter.itemCount}")
        if (adapter.completedCount == adapter.itemCount - 1) {
            adapter.listener.onAllAnimationsFinished()
        }
    }
}
