/*
 * Lists every report type held in FootballDataStore, each with its hint description under a header
 * in the club colour. Types are sorted by their natural order, with dividers and without
 * swipe-to-delete. The adapter inflates one layout for every row and picks black or white header
 * text from the club colour's luminance.
 */
package com.qualelia.footballsession.view.report_screen

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.ClubColors
import app.data.FootballDataStore
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.ReportType
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

class ReportTypeInfo : BaseListFragment<ReportType?>() {

	override fun onViewCreated(view: View, bundle: Bundle?) {
		super.onViewCreated(view, bundle)
		val fds = FootballDataStore.instance
		// Stops before building the list when the fragment is not attached.
		val activity: FragmentActivity = activity ?: return
		(activity as MainActivity).setTitle(getString(R.string.report_type_info))
		fab.visibility = View.GONE

		// Copies the map's values so sorting leaves the store untouched.
		val list = fds.reportTypes.values.toList().sorted().toMutableList()
		setItemAdapter(activity, ReportTypeAdapter(requireContext(), list), enableSwipeDelete = false, addDivider = true)
		// Keeps no recycled views for view type 0, so rows scrolled away are discarded rather than
		// reused.
		recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}


	internal inner class ReportTypeAdapter(context: Context, list: List<ReportType?>?) : BaseListAdapter<ReportType?>(context, list) {
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			return HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ti_header_content, parent, false))
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			if (holder is HeaderViewHolder) {
				holder.headerView.text = items[position]!!.title
				val hint = FootballDataStore.instance.hintFor(items[position])

				// A type with no hint, or a hint with no description, shows "-".
				val description = hint?.description ?: "-"
				holder.contentView.text = description
				// The club colour string is parsed again for every bound row.
				val bgColor = Color.parseColor(ClubColors.instance.clubColor)
				// Dark text on light club colours, light text on dark ones
				val textColor = (1 - (0.299 * Color.red(bgColor) + 0.587 * Color.green(bgColor) + 0.114 * Color.blue(bgColor)) / 255).run {
					if(this < 0.5) Color.BLACK else Color.WHITE
				}
				holder.headerView.setBackgroundColor(bgColor)
				holder.headerView.setTextColor(textColor)
			}
		}

		internal inner class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
			val headerView: TextView
			val contentView: TextView

			init {
				headerView = itemView.findViewById(R.id.tv_header)
				contentView = itemView.findViewById(R.id.tv_content)
			}
		}
	}

}
