/*
 * Lists report types as tiles plus one trailing sponsor row. The init block appends an empty
 * ReportType to items, and getItemViewType sends any item whose pk is 0 to the sponsor layout and
 * every other item to the report-type layout, so onCreateViewHolder and onBindViewHolder branch on
 * the same split. Tile taps are forwarded to itemClickListener with the adapter position.
 */
package app.report.adapter

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.ApiManager
import app.data.FootballDataStore
import app.data.UserManager
import app.ui.form.BaseListAdapter
import com.squareup.picasso.Picasso
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.ReportType
import kotlin.math.roundToInt

class ReportTypeAdapter(context: Context,
                        list: List<ReportType>
) : BaseListAdapter<ReportType>(context, list) {

    init {
        //add placeholder
        items.add(ReportType())
    }

    companion object {
        const val ITEM = 0
        const val EMPTY = 1
    }

    val layoutResId = R.layout.i_reporttype

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == EMPTY) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.i_sponsors, parent, false)
            return ItemViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
            return ReportTypeViewHolder(v)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The choice rests only on pk: any item with pk 0 gets the sponsor layout, whatever its
        // other fields hold.
        return if (items[position].pk == 0) EMPTY else ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val reportType = items[position]

        if (holder is ItemViewHolder) {
            holder.sponsorsLayout.gravity = Gravity.CENTER_HORIZONTAL

            // Only the first sponsor logo is shown. The logo of an earlier bind is removed first.
            holder.sponsorsLayout.removeAllViews()
            UserManager.profile.club_sponsors?.toMutableList()?.forEachIndexed { index, sponsor ->
                if (index == 0) {
                    val imageView = ImageView(context)
                    val size = 120f
                    // 120 dp converted to pixels with the system display density; at density 2.0
                    // this gives 240 px, and w and h are equal, so the logo box is square.
                    val w = (size * Resources.getSystem().displayMetrics.density).roundToInt()
                    val h = (size * Resources.getSystem().displayMetrics.density).roundToInt()
                    val params = ViewGroup.LayoutParams(w, h)
                    imageView.layoutParams = params
                    // The ImageView is added to the layout straight away while Picasso loads the
                    // image into it asynchronously.
                    ApiManager.instance.buildUrl(sponsor.logo).let {
                        Picasso.get().load(it)
                            .into(imageView, null)
                        holder.sponsorsLayout.addView(imageView)
                    }
                }
            }
        }

        if (holder is ReportTypeViewHolder) {
            val initialAssessment = reportType.code == ReportType.CODE_INITIAL
            val comprehensive = reportType.code == ReportType.CODE_COMPREHENSIVE
            // CODE_INITIAL and CODE_COMPREHENSIVE each get their own background; any other code
            // value falls back to d_optimum.
            val resId = if (initialAssessment) R.drawable.d_initial_assessment else if (comprehensive) R.drawable.d_comprehensive else R.drawable.d_optimum

            // Set on every bind because holders are recycled; the lock icon is always hidden here.
            holder.lockView.visibility = View.GONE
            holder.backgroundView.background = context?.getDrawable(resId)
            holder.titleText.text = reportType.title
            holder.titleText.setTextColor(Color.WHITE)



            // The hint is fetched only when short_hint is set. Otherwise contentText is left
            // empty, as a new row shows it.
            if (reportType.short_hint != null) {
                val hint = FootballDataStore.hintFor(reportType)
                // When no hint is found, or the hint has no short_hint, the row shows a dash.
                holder.contentText.text = hint?.short_hint ?: "-"
            } else {
                holder.contentText.text = ""
            }
        }
    }

    inner class ReportTypeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var titleText: TextView = v.findViewById(R.id.tv_title)
        var contentText: TextView = v.findViewById(R.id.tv_content)
        var backgroundView: ImageView = v.findViewById(R.id.iv_background)
        var lockView: ImageView = v.findViewById(R.id.iv_lock)

        init {
            itemView.setOnClickListener {
                itemClickListener!!.onItemClick(itemView, adapterPosition)
            }
        }
    }
}
