/*
 * Binds Drill items into cards. Each card shows the title, the primary and secondary theme names
 * looked up in FootballDataStore by the drill's ids, one colored tag per four-corner category the
 * drill belongs to, and a diagram loaded with Picasso. Each holder builds its full tag set once,
 * so binding only shows or hides tags. The class is open for subclassing, and row clicks go to the
 * shared itemClickListener.
 */
package app.drill.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.forEach
import androidx.recyclerview.widget.RecyclerView
import app.data.ApiManager
import app.data.FootballDataStore
import app.ui.form.BaseListAdapter
import app.progress.FourCornerTags
import com.squareup.picasso.Picasso
import com.footballsessions.club.education.android.R
import com.google.android.flexbox.FlexboxLayout
import com.qualelia.footballsession.model.Drill

open class DrillAdapter(mContext: Context?, data: List<Drill>) : BaseListAdapter<Drill>(mContext, data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.i_drill, parent, false)
        return DrillViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is DrillViewHolder) return
        val item = items[position]

        val primaryTheme = FootballDataStore.primaryThemes[item.primary_theme].toString()
        val secondaryTheme = FootballDataStore.secondaryThemes[item.secondary_theme].toString()

        holder.run {
            titleView.text = item.title
            contentView.text = "${primaryTheme}\n${secondaryTheme}"
            // This adapter always hides the lock icon.
            lockImage.visibility = View.GONE

            // A tag is shown only if its key is in the drill's fourCorners; for example, corners
            // [1, 3] shows tags 1 and 3 and hides the rest. A null list hides every tag, which
            // also clears visibility left over from a recycled row.
            item.fourCorners?.toMutableList()?.let { corners ->
                cornerViews.forEach { key, view ->
                    view.visibility = when(corners.contains(key)) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }
                }
            } ?: run {
                cornerViews.forEach { _, view ->
                    view.visibility = View.GONE
                }
            }

            // The diagram path is turned into a full URL and scaled to fill the view, centered,
            // with the launcher icon as placeholder.
            val request = Picasso.get().load(ApiManager.instance.buildUrl(item.diagram))
            request.centerCrop(Gravity.CENTER)
            request.fit()
            request.placeholder(R.mipmap.ic_launcher)
            request.into(drillImage, null)
        }
    }

    inner class DrillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_layout)
        val drillImage: ImageView = itemView.findViewById(R.id.iv_drill)
        val lockImage: ImageView = itemView.findViewById(R.id.iv_lock)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val contentView: TextView = itemView.findViewById(R.id.tv_content)
        val addedView: TextView = itemView.findViewById(R.id.tv_added)
        private val fourCornerLayout: FlexboxLayout = itemView.findViewById(R.id.l_fourcorner_layout)
        /**
         * One tag per four-corner entry is added to the flexbox when the holder is created.
         */
        val cornerViews = FourCornerTags().createTags(context, fourCornerLayout)

        init {
            itemView.setOnClickListener {
                // Requires itemClickListener to be set before any row is clicked.
                itemClickListener!!.onItemClick(it, adapterPosition)
            }
        }
    }
}
