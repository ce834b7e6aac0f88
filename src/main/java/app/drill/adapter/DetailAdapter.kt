/*
 * Binds DetailItem rows into collapsible sections. Row 0 is a plain summary; later rows have a
 * colored header that opens or shuts their content with a 300 ms height animation. Per-position
 * state lives in the shared HeightCache expandState, which the click handlers,
 * HeightAnimatorListener and HeightMeasureListener read and write, so a recycled holder gets its
 * height and arrow back on rebind. Images load through Picasso and open in a dialog when tapped.
 */
package app.drill.adapter

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.ClubColors
import app.navigation.HeightAnimatorListener
import app.navigation.HeightCache
import app.navigation.HeightMeasureListener
import app.navigation.ImageDialogHelper
import app.navigation.formatContent
import app.ui.form.BaseListAdapter
import com.squareup.picasso.Picasso
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.DetailItem
import kotlin.math.roundToInt

class DetailAdapter(mContext: Context, data: MutableList<DetailItem>) : BaseListAdapter<DetailItem>(mContext, data) {
    /**
     * Seeds one entry per item present at construction: no measured or stored height (-1), not
     * flagged expanded, and animating true, which draws the up arrow. Items added later get no
     * seeded entries.
     */
    var expandState: HeightCache = HeightCache().apply {
        currentHeight = items.size
        for (i in 0 until currentHeight) {
            this.measuredHeights.put(i, -1)
            this.heights.put(i, -1)
            this.expanded.put(i, false)
            this.animating.put(i, true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.i_drill_detail, parent, false)
        return DetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is DetailViewHolder) return
        val item = items[position]

        /* fill in data */
        holder.run {
            titleView.text = item.title
            leftContentView.text = formatContent(context!!, item.content)
            rightContentView.text = item.content2
            headerLayout.setBackgroundColor(Color.parseColor(ClubColors.clubColor))
            titleView.setTextColor(Color.parseColor(ClubColors.clubColorHex))
            // Row 0 is a header-less summary showing the right-hand content, and it gets no expand
            // behavior or image.
            if (position == 0) {
                rightContentView.visibility = View.VISIBLE
                headerLayout.visibility = View.GONE
                photoView.visibility = View.GONE
                photoView.setOnClickListener(null)
            } else {
                rightContentView.visibility = View.GONE
                headerLayout.visibility = View.VISIBLE
            }
        }
        // Row 0 stops here, so it never gets an arrow, a toggle listener or an image.
        if (position == 0) return

        /* set arrow image */
        holder.arrowView.apply {
            // The animating flag picks the arrow: true shows it up and false shows it down.
            // getDrawable may return null, hence the safe call before tinting with the club color.
            background = (when (expandState.animating[position]) {
                true  -> { this@DetailAdapter.context.getDrawable(R.drawable.ic_arrow_drop_up) }
                else  -> { this@DetailAdapter.context.getDrawable(R.drawable.ic_arrow_drop_down) }
            })?.also {
                it.setTint(Color.parseColor(ClubColors.clubColorHex))
            }
        }

        /* on click header, toggle animation */
        holder.headerLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val state = expandState
                val content = holder.contentLayout
                val pos = position
                val expanded = state.expanded[pos]

                // Measure the height when it is not known yet or has to be measured again
                if ((state.measuredHeights[pos] == -1 || expanded) && content.height != 0) {
                    content.measure(0, 0)
                    state.measuredHeights.put(pos, content.height)
                    state.expanded.put(pos, false)
                }

                // A zero layout height means collapsed, so the content animates open from 0 to the
                // stored height; otherwise it animates shut to 0. For example, a stored 240 px on
                // a collapsed row animates 0 to 240 over 300 ms.
                val animator = when {
                    content.layoutParams.height == 0  -> { ValueAnimator.ofInt(0, state.measuredHeights[pos]) }
                    else  -> { ValueAnimator.ofInt(state.measuredHeights[pos], 0) }
                }
                // HeightAnimatorListener receives the shared state, the content view and the
                // position with each animated value.
                animator.addUpdateListener(HeightAnimatorListener(state, content, pos))
                animator.duration = 300
                animator.start()

                // This is recorded from the height at click time, so a click that opens the row
                // stores true and the arrow below flips up.
                state.animating.put(position, content.layoutParams.height == 0)

                // load the correct arrow
                (holder.arrowView).apply {
                    this@apply.background = this@DetailAdapter.context.getDrawable(when (expandState.animating[position]) {
                        true  -> { R.drawable.ic_arrow_drop_up }
                        else  -> { R.drawable.ic_arrow_drop_down }
                    })?.also {
                        it.setTint(Color.parseColor(ClubColors.clubColorHex))
                    }
                }
            }
        })

        /* load image */
        if (item.image) {
            val request = Picasso.get().load(item.diagramUrl)
            request.placeholder(R.drawable.ic_image_placeholder)
            request.into(holder.photoView, null)
            holder.photoView.visibility = View.VISIBLE
            // Fixes the photo at 300 dp converted to pixels with the system density; at density
            // 2.0 that is 600 px.
            val height = (300 * Resources.getSystem().displayMetrics.density).roundToInt()
            val layoutParams = holder.photoView.layoutParams
            layoutParams.height = height

            /* show dialog when click on the image */
            holder.photoView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    ImageDialogHelper.showImageDialog(context, item.diagramUrl)
                }
            })
        } else {
            // Clearing the listener matters because holders are recycled from rows that had
            // images.
            holder.photoView.visibility = View.GONE
            holder.photoView.setOnClickListener(null)
        }

        if (position == 0) return
        /* restore the stored content height */
        val state = expandState
        val content = holder.contentLayout as View
        val pos = position
        val heights = state.heights
        heights.run {
            for (i in 0 until this.size()) {
                val key = this.keyAt(i)
                val value = this.valueAt(i)
                if (pos == key) {
                    content.layoutParams.height = value
                    if (state.expanded[pos] && (content.layoutParams.height == 0)) {
                        if (content is ImageView) content.adjustViewBounds = true
                        content.viewTreeObserver.addOnGlobalLayoutListener(HeightMeasureListener(state, pos, content))
                    }
                }
            }
        }
    }

    /**
     * Looks up the row's views once per holder, and rebinding reuses them.
     */
    inner class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerLayout: LinearLayout = itemView.findViewById(R.id.rl_header)
        val contentLayout: LinearLayout = itemView.findViewById(R.id.ll_content)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val leftContentView: TextView = itemView.findViewById(R.id.tv_content_left)
        val rightContentView: TextView = itemView.findViewById(R.id.tv_content_right)
        val photoView: ImageView = itemView.findViewById(R.id.iv_photo)
        val arrowView: ImageView = itemView.findViewById(R.id.iv_arrow)

        init {
            itemView.setOnClickListener {
                // Reports clicks on the whole row with the holder's current adapterPosition.
                itemClickListener?.onItemClick(it, adapterPosition)
            }
        }
    }
}
