/*
 * Shows the club's programmes as cards, with one sponsor row added after them. Rows are told apart
 * by pk: getItemViewType maps pk 0 to type 1, which onCreateViewHolder inflates as the sponsor
 * layout, and every other pk to a programme card. Cards are drawn in the club colour with the club
 * logo from the user profile. A tap on the card and a tap on its button both go to the shared
 * itemClickListener with the row's position.
 */
package app.session.list

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.ApiManager
import app.data.ClubColors
import app.data.UserManager
import app.ui.form.BaseListAdapter
import com.squareup.picasso.Picasso
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Programme
import kotlin.math.roundToInt

class ProgrammeAdapter(
    context : Context?,
    items: MutableList<Programme>
) : BaseListAdapter<Programme>(context, items) {

    init {
        // Placeholder item (pk == 0) rendered as the sponsors row
        this.items.add(Programme())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == 1) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.i_sponsors, parent, false)
            ItemViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.i_programme, parent, false)
            ProgrammeViewHolder(itemView)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any programme whose pk is 0, not only the added placeholder, is drawn as a sponsor row.
        return if (items[position].pk == 0) 1 else 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val programme = items[position]

        if(holder is ItemViewHolder) {
            holder.sponsorsLayout.gravity = Gravity.CENTER_HORIZONTAL
            // Only the first sponsor is drawn, at 120dp square. On a 2.0 density screen that is
            // 240 px. The logo of an earlier bind is removed first.
            holder.sponsorsLayout.removeAllViews()
            // A null sponsor list becomes empty, which leaves the row blank.
            for((index, sponsor) in UserManager.instance.profile.club_sponsors.orEmpty().withIndex()) {
                if (index == 0) {
                    val logo = ImageView(context).apply {
                        // Width and height use the system display density, not the density of the
                        // adapter's context.
                        layoutParams = ViewGroup.LayoutParams(
                            (120f * Resources.getSystem().displayMetrics.density).roundToInt(),
                            (120f * Resources.getSystem().displayMetrics.density).roundToInt())
                    }

                    val logoUrl = ApiManager.instance.buildUrl(sponsor.logo)
                    Picasso.get().load(logoUrl).into(logo, null)

                    holder.sponsorsLayout.addView(logo)
                }
            }
        }

        when (holder) {
            is ProgrammeViewHolder -> {
                holder.lockIcon.visibility = View.GONE

                // Without a context, the button keeps its inflated text and background.
                context?.resources?.let {
                    holder.programmeButton.text = it.getString(R.string.select)
                    val drawable = it.getDrawable(R.drawable.t_btn_drawable, null)

                    // Color.parseColor throws if ClubColors.clubColor is not a valid colour
                    // string.
                    val textColor = Color.parseColor(ClubColors.clubColor)
                    // Weighted brightness from 0 to 1. For white, #FFFFFF, it is 1.0, so 1 - 1.0 =
                    // 0 is below 0.5 and the button text turns black.
                    val luminance =
                        (0.299 * Color.red(textColor) + 0.587 * Color.green(textColor) + 0.114 * Color.blue(textColor)) / 255

                    // Black or white text, whichever contrasts with the club colour
                    val buttonColor = if (1 - luminance < 0.5) {
                        Color.BLACK
                    } else {
                        Color.WHITE
                    }
                    // SRC_ATOP paints the club colour only over the drawable's opaque pixels,
                    // which keeps its shape.
                    drawable.setColorFilter(PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP))

                    holder.programmeButton.background = drawable
                    holder.programmeButton.setTextColor(buttonColor)
                }

                val logoUrl = ApiManager.instance.buildUrl(UserManager.instance.profile.club_logo)
                Picasso.get().load(logoUrl).placeholder(R.mipmap.ic_launcher).into(holder.logoView, null)
                holder.titleView.text = programme.title
                holder.contentView.text = programme.short_hint

                // The title uses the club colour unchanged, while the button text uses the
                // contrasting black or white.
                holder.titleView.setTextColor(Color.parseColor(ClubColors.clubColor))

                programme.short_hint?.let {
                    holder.contentView.setText(programme.short_hint)
                }
            }
        }
    }

    inner class ProgrammeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var titleView: TextView = itemView.findViewById(R.id.tv_title)
        var contentView: TextView = itemView.findViewById(R.id.tv_content)
        var lockIcon: ImageView = itemView.findViewById(R.id.iv_lock)
        var logoView: ImageView = itemView.findViewById(R.id.club_logo)
        var programmeButton: Button = itemView.findViewById(R.id.btn_programme)

        init {
            // The card gets kind 0 and the button kind 1. Both kinds forward the tapped view and
            // the holder's current position to itemClickListener, which must be set before any
            // tap.
            itemView.setOnClickListener(ProgrammeClickListener(0, this))
            programmeButton.setOnClickListener(ProgrammeClickListener(1, this))
        }
        inner class ProgrammeClickListener(private val kind : Int, private val holder : ProgrammeViewHolder): View.OnClickListener {
            override fun onClick(view : View) {
                when(kind) {
                    0 -> itemClickListener!!.onItemClick(view, holder.adapterPosition)
                    1 -> itemClickListener!!.onItemClick(view, holder.adapterPosition)
                }
            }
        }
    }
}
