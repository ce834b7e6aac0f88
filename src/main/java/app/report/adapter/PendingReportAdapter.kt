/*
 * Lists pending reports. Each row shows the player name, the type / age group / position titles
 * looked up in FootballDataStore, the creation date and a completion bar. Removing a row also
 * deletes the report through ReportManager. Taps go to the base adapter's itemClickListener with
 * the row position.
 */
package app.report.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.ClubColors
import app.data.FootballDataStore
import app.data.ReportManager
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import java.text.DateFormat
import java.text.SimpleDateFormat

class PendingReportAdapter(context: Context, reports: MutableList<ReportSource>)
    : BaseListAdapter<ReportSource>(context, reports) {
    private val layoutId: Int = R.layout.i_report_pending

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return PendingReportViewHolder(itemView)
    }

    /**
     * Deletes the stored report before dropping it from the list, so both steps must use the same
     * index. notifyDataSetChanged then redraws every row instead of animating the single removal.
     */
    override fun removeItem(position: Int) {
        ReportManager.deleteReport(items[position])
        items.removeAt(position)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val report = items[position]
        if (holder is PendingReportViewHolder) {
            holder.playerName.text = report.player?.name
            // A title is null when the field, the map entry or its title is missing, and
            // concatenation then writes the word null into the detail line.
            val type = report.reportType?.let { FootballDataStore.reportTypes[it.pk] }?.title
            val ageGroup = report.ageGroup?.let { FootballDataStore.ageGroups[it.pk] }?.title
            val position = report.position?.let { FootballDataStore.positions[it.pk] }?.title
            holder.detail.text = String.format(type + " /  " + ageGroup + " / " + position)
            // When the context or createdDate is missing the text is null, which leaves the view
            // empty. Otherwise it is a long date with a short time in the device locale, placed
            // inside created_date.
            val date = context?.let { report.createdDate?.run {
                val df: DateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.LONG
                        , SimpleDateFormat.SHORT, Locale.getDefault())
                String.format(it.getString(R.string.created_date), df.format(this))
            } }
            holder.date.text = date

            holder.progressBar.visibility = View.VISIBLE
            holder.photo.visibility = View.GONE
            val color = Color.parseColor(ClubColors.clubColor)
            holder.progressBar.progressTintList = ColorStateList.valueOf(color)
            val reported = report.getQuestions(Question.SCORE_0).size
            val allQuestions = report.questions.size
            // Share of questions returned by getQuestions(Question.SCORE_0) out of all questions.
            // With no questions this is 0/0, which is NaN, so the else branch runs and the bar
            // shows 0.
            val completionRate = reported.toFloat() / allQuestions

            // A full rate shows 100 and the completed label only when the comment has non-empty
            // text. Without that text the bar stops at 98 and the label stays hidden.
            if (completionRate == 1.0f) {
                val hasComment = report.comment?.text != null && report.comment?.text != ""
                holder.progressBar.progress = if (hasComment) 100 else 98
                holder.completed.visibility = if (hasComment) View.VISIBLE else View.INVISIBLE
            } else {
                // Adds five points before scaling: 3 of 10 gives (0.3 + 0.05) * 100 = 35, and 9 of
                // 10 gives 95.
                holder.progressBar.progress = ((completionRate + 0.05) * 100).toInt()
                holder.completed.visibility = View.INVISIBLE
            }
        }
    }

    inner class PendingReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var playerName: TextView = itemView.findViewById(R.id.tv_report_player_name)
        var detail: TextView = itemView.findViewById(R.id.tv_detail)
        var date: TextView = itemView.findViewById(R.id.tv_report_date)
        var completed: TextView = itemView.findViewById(R.id.tv_completed)
        var progressBar: ProgressBar = itemView.findViewById(R.id.pb_completion)
        var photo: CircleImageView = itemView.findViewById(R.id.civ_player_photo)

        init {
            val container = itemView.findViewById<LinearLayout>(R.id.ll_container)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    itemClickListener?.onItemClick(view, adapterPosition)
                }
            })
            // Returning true consumes the long press, so it does nothing and no click follows it.
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    return true
                }
            })
        }
    }
}
