/*
 * Lists a session's drills in a RecyclerView, grouped under phase headers. The flat list from
 * groupDrillsByPhase mixes two kinds of ListItem: type 0 carries a Phase in obj, and type 1
 * carries a Drill in obj2. getItemViewType passes that type through, onCreateViewHolder picks the
 * layout and holder from it, and onBindViewHolder checks the type again before filling the holder.
 * The session is shared with the caller, and removeItem edits its drills and then rebuilds the
 * list from it.
 */
package app.session.list

import android.content.Context
import android.graphics.Color
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.forEach
import androidx.recyclerview.widget.RecyclerView
import app.data.ApiManager
import app.data.ClubColors
import app.data.FootballDataStore
import app.progress.FourCornerTags
import app.ui.form.BaseListAdapter
import com.squareup.picasso.Picasso
import com.footballsessions.club.education.android.R
import com.google.android.flexbox.FlexboxLayout
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.ListItem
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.model.Session

class PracticeAdapter(
    context : Context?,
    private val session: Session
) : BaseListAdapter<ListItem<Phase, Drill>>(context) {
    init {
        items = FootballDataStore.instance.groupDrillsByPhase(session)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        when (holder) {
            is PhaseViewHolder -> {
                if (items[position].type == 0) {
                    val phase = item.obj as Phase
                    holder.titleView.text = phase.title
                    // Color.parseColor throws if ClubColors.clubColor is not a colour string such
                    // as #RRGGBB.
                    val bgColor = Color.parseColor(ClubColors.clubColor)
                    holder.headerLayout.setBackgroundColor(bgColor)

                    // Weighted brightness from 0 to 1. For a club colour of #FF0000 it is 0.299,
                    // so 1 - 0.299 = 0.701 is not below 0.5 and the title turns white.
                    val luminance = (0.299 * Color.red(bgColor) + 0.587 * Color.green(bgColor) + 0.114 * Color.blue(bgColor)) / 255

                    // Black or white text, whichever contrasts with the club colour
                    val textColor = if (1 - luminance < 0.5) {
                        Color.BLACK
                    } else {
                        Color.WHITE
                    }

                    holder.titleView.setTextColor(textColor)
                }
            }
            is DrillViewHolder -> {
                if (items[position].type == 1) {
                    val drill = item.obj2 as Drill
                    // Each drill shows its primary theme name on one line and its secondary theme
                    // name on the next, looked up by the drill's theme keys.
                    val primaryTheme = FootballDataStore.primaryThemes[drill.primary_theme].toString()
                    val secondaryTheme = FootballDataStore.secondaryThemes[drill.secondary_theme].toString()

                    holder.titleView.text = drill.title
                    holder.contentView.text = primaryTheme + "\n" + secondaryTheme

                    // Both views are hidden on every bind, so this list never shows them.
                    holder.addedView.visibility = View.GONE
                    holder.lockIcon.visibility = View.GONE

                    // Holders are recycled, so every corner view gets a visibility on each bind.
                    // Those whose key is in fourCorners are shown and the rest are hidden, and all
                    // are hidden when fourCorners is null.
                    drill.fourCorners?.let {fourCornerItems ->
                        holder.cornerViews.forEach { key, view ->
                            view.visibility = if (fourCornerItems.contains(key)) View.VISIBLE else View.GONE
                        }
                    } ?: run {
                        holder.cornerViews.forEach { _, view ->
                            view.visibility = View.GONE
                        }
                    }

                    // The launcher icon shows until the diagram at the built URL has loaded.
                    Picasso.get().load(ApiManager.instance.buildUrl(drill.diagram)).placeholder(R.mipmap.ic_launcher).into(holder.diagramView, null)
                }
            }
        }
    }

    override fun getItemViewType(position : Int): Int {
        return items[position].type
    }

    /**
     * The drill is removed from the session itself rather than from one row. The whole list is
     * then rebuilt from the session and fully refreshed, so every position after the drill shifts.
     */
    override fun removeItem(position : Int) {
        session.drills.remove(items[position].obj2 as Drill)
        items = FootballDataStore.instance.groupDrillsByPhase(session)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater
            .from(parent.context).inflate(if (viewType == 0) {
                R.layout.i_practice_header
            } else {
                R.layout.i_drill}, parent, false)

        return if (viewType == 0) {
            PhaseViewHolder(itemView)
        } else {
            DrillViewHolder(itemView)
        }
    }

    inner class PhaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var titleView: TextView = itemView.findViewById(R.id.tv_title)
        var headerLayout: ConstraintLayout = itemView.findViewById(R.id.cl)
    }
    inner class DrillViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var diagramView: ImageView = itemView.findViewById(R.id.iv_drill)
        var lockIcon: ImageView = itemView.findViewById(R.id.iv_lock)
        var titleView: TextView = itemView.findViewById(R.id.tv_title)
        var contentView: TextView = itemView.findViewById(R.id.tv_content)
        var addedView: TextView = itemView.findViewById(R.id.tv_added)
        var fourCornerLayout: FlexboxLayout = itemView.findViewById(R.id.l_fourcorner_layout)
        lateinit var cornerViews: SparseArray<View>

        init {
            // Corner tag views are created once per holder, keyed so that onBindViewHolder can
            // match them against a drill's fourCorners.
            cornerViews =
                FourCornerTags().createTags(context, fourCornerLayout)
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view : View) {
                    // adapterPosition is read at click time rather than at creation, as the holder
                    // is reused for other rows. itemClickListener must be set before any click.
                    itemClickListener!!.onItemClick(view, adapterPosition)
                }
            })
        }
    }
}
