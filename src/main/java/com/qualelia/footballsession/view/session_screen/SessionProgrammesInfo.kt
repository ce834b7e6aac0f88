/*
 * Shows a read-only list of every featured programme, not filtered by club package. Each row has a
 * header with the programme title and a body with its long hint. The header is filled with the
 * club colour and its text uses a contrasting colour. Rows have no click listener and the floating
 * button is hidden, so the screen is for reading only.
 */
package com.qualelia.footballsession.view.session_screen

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.ClubColors
import app.data.FootballDataStore
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Programme
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

class SessionProgrammesInfo : BaseListFragment<Programme>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val footballDataStore = FootballDataStore.instance

        activity?.let {
            (it as MainActivity).title = getString(R.string.programme_info)
            fab.visibility = View.GONE

            val programmes = footballDataStore!!.getFeaturedProgrammes()
            // No item click listener is set, so tapping a row does nothing.
            setItemAdapter(it, ProgrammeInfoAdapter(this.context, programmes), enableSwipeDelete = false, addDivider = true)
            // No spare holders are kept for view type 0, so each of those rows is inflated fresh
            // rather than taken from the pool.
            recyclerView.recycledViewPool.setMaxRecycledViews(0,0)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onBaseHook() {

    }

    /**
     * Declared inner so binding can call the fragment's getContrastColor.
     */
    internal inner class ProgrammeInfoAdapter(context: Context?, items: List<Programme>) : BaseListAdapter<Programme>(context, items) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ti_header_content, parent, false)
            return ProgrammeInfoViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            if (holder is ProgrammeInfoViewHolder) {
                holder.titleView.text = items[position].title
                // The body shows `long_hint`, where the phase rows use `short_hint`.
                holder.contentView.text = items[position].long_hint

                // The club colour is parsed again on every bind, so a change to ClubColors shows
                // up on rows bound later.
                val color = Color.parseColor(ClubColors.clubColor)

                val textColor = getContrastColor(color)
                holder.titleView.setBackgroundColor(color)
                holder.titleView.setTextColor(textColor)
            }
        }

        internal inner class ProgrammeInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var titleView: TextView = itemView.findViewById(R.id.tv_header)
            var contentView: TextView = itemView.findViewById(R.id.tv_content)
        }

    }


}
