/*
 * Animates per-corner report scores, with one row per four-corner item plus a comment row. Binding
 * a corner row starts a 3-second 0 to 100 ValueAnimator. Its ScoreUpdateListener moves the bar and
 * percent text. Its AnimationEndListener bumps completedCount and calls AnimationsListener once
 * the corner rows are done.
 */
package app.report.adapter

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.ReportSource

class ReportLoadingAdapter(context: Context, items: List<LoadingItem>,
                           val reportSource: ReportSource,
                           val listener: AnimationsListener) : BaseListAdapter<ReportLoadingAdapter.LoadingItem>(context, items) {
    /**
     * fourCorner and comment are applied in that order, so an item holding both ends up laid out
     * as the comment row.
     */
    data class LoadingItem(
            var fourCorner: FourCorner? = null,
            var comment: Note? = null
    ) {
        override fun toString(): String = "Item(fourCorner=$fourCorner, comment=$comment)"
    }

    interface AnimationsListener {
        fun onAllAnimationsFinished()
    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Kept per holder so the next bind of this holder can stop the animation it started.
         */
        var animator: ValueAnimator? = null
        var titleView: TextView? = null
        var scoreView: TextView? = null
        var commentView: TextView? = null
        var progressBar: ProgressBar? = null

        init {
            with (itemView) {
                titleView = findViewById(R.id.tv_title)
                scoreView = findViewById(R.id.tv_score)
                commentView = findViewById(R.id.tv_comment)
                progressBar = findViewById(R.id.pb_progress)
            }
        }
    }
    /**
     * Counts finished score animations; AnimationEndListener compares it with itemCount - 1, the
     * comment row having no animation. A row bound again drops the animation it ran before, so
     * only the new one counts.
     */
    var completedCount = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.i_report_loading, parent, false)
        return LoadingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is LoadingViewHolder) with (holder) {
            // Listeners are removed before cancel because cancelling ends the animation. That end
            // would otherwise run AnimationEndListener and count the dropped animation.
            animator?.run { removeAllListeners(); cancel() }
            item.fourCorner?.let {
                titleView?.text = it.title
                // parseColor throws IllegalArgumentException if the corner's color is not a valid
                // color string.
                progressBar?.progressTintList = ColorStateList.valueOf(Color.parseColor(it.color))
                // The raw score shows only until the first animation update replaces it with a
                // capped percent.
                scoreView?.text = reportSource.getFourCornerScore(it).toString()
                animator = ValueAnimator.ofInt(0, 100).apply {
                    duration = 3000
                    addUpdateListener(ScoreUpdateListener(holder, it, reportSource))
                    addListener(AnimationEndListener(holder, it, this@ReportLoadingAdapter))
                    start()
                }
                scoreView?.visibility = View.VISIBLE
                progressBar?.visibility = View.VISIBLE
                commentView?.visibility = View.GONE
            }
            item.comment?.let {
                // The text comes from reportSource's comment, not from the item's own Note, which
                // here only selects the layout.
                titleView?.text = context?.resources?.getString(R.string.comment)
                commentView?.text = reportSource.comment?.text
                scoreView?.visibility = View.GONE
                progressBar?.visibility = View.GONE
                commentView?.visibility = View.VISIBLE
            }
        }
    }
}
