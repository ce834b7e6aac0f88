/*
 * Shows submitted report records, one row each, with the player name, a type / age group /
 * position line, a localised submission date and the player photo. Titles are looked up by pk in
 * FootballDataStore's maps at bind time, and the row layout's progress widgets are hidden. Row
 * taps go to itemClickListener with the adapter position.
 */
package app.report.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.ApiManager
import app.data.FootballDataStore
import app.ui.form.BaseListAdapter
import com.squareup.picasso.Picasso
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.ReportRecords
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Locale

class SubmittedReportAdapter(
    context: Context,
    list: List<ReportRecords.ReportRecord> = mutableListOf()
) : BaseListAdapter<ReportRecords.ReportRecord>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.i_report_pending, parent, false)
        return SubmittedReportViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        if (holder is SubmittedReportViewHolder) {
            holder.playerName.text = item.player_name

            // A null pk, or a pk absent from the map, leaves the title null, which the string
            // template below renders as the text null.
            val reportType = item.report_type_pk?.let {
                FootballDataStore.reportTypes[it]
            }
            val ageGroup = item.age_group_pk?.let {
                FootballDataStore.ageGroups[it]
            }
            // This local position shadows the position parameter for the rest of the block.
            val position = item.position_pk?.let {
                FootballDataStore.positions[it]
            }
            holder.detailText.text = String.format("${reportType?.title} /  ${ageGroup?.title} / ${position?.title}")


            holder.dateText.text = context?.let {
                val date = item.created_date
                val dateFormat = it.getString(R.string.submitted_date)
                // Long date with short time in the device's default locale, then substituted into
                // the submitted_date resource; if context is null the date text becomes null.
                val dateString = SimpleDateFormat.getDateTimeInstance(
                    SimpleDateFormat.LONG,
                    SimpleDateFormat.SHORT,
                    Locale.getDefault()
                )
                    .format(date)
                String.format(dateFormat, dateString)
            }

            // Hidden on every bind; this adapter never shows completion state in the shared row
            // layout.
            holder.completedText.visibility = View.GONE
            holder.progressBar.visibility = View.GONE

            val request = Picasso.get().load(ApiManager.instance.buildUrl(item.player_photo))
            // The placeholder drawable shows in the circular view until Picasso finishes loading
            // the photo.
            request.placeholder(R.drawable.ic_player_photo)
            request.into(holder.photoView, null)
        }
    }

    inner class SubmittedReportViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var playerName: TextView
        var detailText: TextView
        var dateText: TextView
        var completedText: TextView
        var progressBar: ProgressBar
        var photoView: CircleImageView

        init {
            playerName = v.findViewById(R.id.tv_report_player_name)
            detailText = v.findViewById(R.id.tv_detail)
            dateText = v.findViewById(R.id.tv_report_date)
            completedText = v.findViewById(R.id.tv_completed)
            progressBar = v.findViewById(R.id.pb_completion)
            photoView = v.findViewById(R.id.civ_player_photo)

            itemView.setOnClickListener {
                itemClickListener!!.onItemClick(it, adapterPosition)
            }
        }
    }
}
