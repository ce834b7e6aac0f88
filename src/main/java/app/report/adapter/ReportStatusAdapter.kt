/*
 * Renders one row per StatusItem, showing either a four-corner's answer progress or whether the
 * report comment has been written. Counts and comment text are read from reportSource at bind
 * time, so a row reflects that source's state when it is bound, not anything stored in the item.
 * Taps go to the base adapter's itemClickListener with the row's adapter position, so that
 * listener must be set before a row is tapped.
 */
package app.report.adapter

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
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource

class ReportStatusAdapter(context: Context,
                          list: List<StatusItem>,
                          val reportSource: ReportSource
) : BaseListAdapter<ReportStatusAdapter.StatusItem>(context, list) {

    /**
     * A row's kind depends on which field is set: onBindViewHolder draws a four-corner row when
     * fourCorner is non-null and a comment row when note is non-null.
     */
    data class StatusItem(var fourCorner: FourCorner? = null,
                          var note: Note? = null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.i_report_status, parent, false)
        return StatusViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is StatusViewHolder) {
            val fourCorner = item.fourCorner
            if (fourCorner != null) {

                // Both counts are list sizes from getQuestions with different score arguments; the
                // first is shown as the numerator and the second as the denominator.
                val completedCount = reportSource.getQuestions(fourCorner, Question.SCORE_0).size
                val totalCount = reportSource.getQuestions(fourCorner, Question.SCORE_INVALID).size

                holder.titleText.text = fourCorner.title
                holder.progressBar.max = 100
                // Integer percentage, truncated: 3 of 8 gives 300 / 8 = 37. A zero total shows 0
                // instead of dividing by zero.
                holder.progressBar.progress = if (totalCount == 0) 0 else completedCount * 100 / totalCount
                // Color.parseColor throws IllegalArgumentException if fourCorner.color is not a
                // colour string it recognises, such as #RRGGBB.
                holder.progressBar.progressTintList = ColorStateList.valueOf(Color.parseColor(fourCorner.color))
                holder.statusText.text = context?.getString(R.string.of_answered)?.format(completedCount, totalCount)
            }
            // This check runs after the four-corner branch, so an item with both fields set ends
            // up showing the comment state in the title, bar and status text.
            if (item.note != null) {
                holder.titleText.text = context?.getString(R.string.comment)
                val comment = reportSource.comment.text
                // The bar is only ever 0 or 100 here. The comment text is read from reportSource,
                // not from item.note.
                holder.progressBar.progress = if (comment.isNullOrEmpty()) 0 else 100
                holder.progressBar.progressTintList = ColorStateList.valueOf(context?.resources?.getColor(R.color.purple, null)!!)
                holder.statusText.text = if (comment.isNullOrEmpty()) context.getString(R.string.pending) else context.getString(R.string.completed)
            }
        }
    }

    inner class StatusViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var titleText: TextView = v.findViewById(R.id.tv_fourcorner)
        var progressBar: ProgressBar = v.findViewById(R.id.pb_completion)
        var statusText: TextView = v.findViewById(R.id.tv_completed)

        init {
            itemView.setOnClickListener {
                itemClickListener!!.onItemClick(it, adapterPosition)
            }
        }
    }
}
