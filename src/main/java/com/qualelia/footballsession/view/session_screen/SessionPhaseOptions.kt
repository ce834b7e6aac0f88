/*
 * Shows the session phases held in the shared `phases` list so the user can pick one and see the
 * practices for it. Each row shows the count of drills that match the selected session's
 * programme, age level and primary theme plus that row's phase. Tapping a row writes the phase
 * into SessionPracticeListing's companion field and then shows that listing over this fragment.
 * The listing reads the field when its view is created, so the write must come first. The check
 * button pops the back stack using OptionsFragment's class name as the entry name.
 */
package com.qualelia.footballsession.view.session_screen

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
import app.data.SessionRepository
import app.navigation.FragmentNavigator
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment
import com.qualelia.footballsession.view.template.OptionsFragment

class SessionPhaseOptions : BaseListFragment<Phase>() {

    override fun onResume() {
        super.onResume()
        // Recomputes the empty-state view every time the screen resumes, so it matches whatever
        // `phases` holds at that moment.
        super.refreshBlankVisibility()
        activity?.title = getString(R.string.select_session_phase)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // Restores the title when the fragment is shown again, because onResume is not what
            // runs when a hidden fragment becomes visible.
            activity?.title = getString(R.string.select_session_phase)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        showHeader = true
        // A pool size of 0 for view type 0 means no spare row holders are kept, so rows of that
        // type are inflated fresh rather than reused from the pool.
        recyclerView.recycledViewPool.setMaxRecycledViews(0,0)

        // If the fragment has no context, both the title and the text of the blank view fall back
        // to "-".
        super.configBlankView(context?.getString(R.string.no_options)?:"-", context?.getString(R.string.no_options_text)?:"-")

        activity?.let {
            // The adapter is built from the companion `phases` list, so whatever has filled that
            // list before this point is what appears.
            val allPhaseAdapter = PhaseAdapter(this.context, phases)
            allPhaseAdapter.itemClickListener = PhaseClickListener(allPhaseAdapter, this)
            setItemAdapter(it, allPhaseAdapter)

            fab.setImageResource(R.drawable.ic_check)
            fab.setOnClickListener(SessionPhaseOptions.OptionsButtonListener(it))

            // Color.parseColor throws IllegalArgumentException if `clubColor` is not a colour
            // string it can parse.
            val buttonColor = getContrastColor(Color.parseColor(ClubColors.clubColor))
            fab.setColorFilter(buttonColor)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onBaseHook() {

    }

    /**
     * Uses the adapter to turn a tapped position into a Phase, and this fragment as the one to
     * hide when the listing is shown.
     */
    internal class PhaseClickListener(private val phaseAdapter: PhaseAdapter, private val sessionPhaseOptions: SessionPhaseOptions) : BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // The `also` block ignores the new instance and sets the static `phase` before
            // navigation, so the listing finds the tapped phase once its view is created.
            val listing = SessionPracticeListing().also { SessionPracticeListing.phase = phaseAdapter.getItem(position) }
            FragmentNavigator.showHideFragment(sessionPhaseOptions.activity as MainActivity, listing, sessionPhaseOptions)
        }
    }

    internal class OptionsButtonListener(private val activity: FragmentActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            FragmentNavigator.popBackStackInclusive(activity.supportFragmentManager, OptionsFragment::class.java.name)
        }

    }

    internal class PhaseAdapter(context: Context?, items: List<Phase>) : BaseListAdapter<Phase>(context, items) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val item = items[position]

            // Rows alternate in colour: positions 0 and 2 get the heavy shade, and position 1 gets
            // the light one.
            val colour: Int = if (position % 2 == 0) R.color.colorHeavyDarkBrownGray else R.color.colorLightDarkBrownGray
            context?.resources?.getColor(colour, null)?.let {holder.itemView.setBackgroundColor(it)}

            if (holder is PhaseViewHolder) {
                // The title is upper-cased with the default locale, and a null title leaves the
                // text null.
                holder.titleView.text = item.title?.toUpperCase()
                holder.hintView.text = item.short_hint

                val session = SessionRepository.selectedSession
                // The drill count is recomputed on every bind, from whatever selectedSession holds
                // at the time. `instance` must already be set, or `!!` throws.
                val availableDrills = FootballDataStore.instance!!.filterDrills(
                    session.programme,
                    session.ageLevel,
                    session.primaryTheme,
                    item
                )

                holder.availableView.text = availableDrills.size.toString()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.i_phase, parent, false)
            return PhaseViewHolder(view)
        }

        inner class PhaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val titleView = itemView.findViewById<TextView>(R.id.tv_title)
            val hintView = itemView.findViewById<TextView>(R.id.tv_hint)
            val availableView = itemView.findViewById<TextView>(R.id.tv_available)

            init {
                // `itemClickListener` must be assigned before any row is tapped, or `!!` throws;
                // onViewCreated assigns it right after it builds the adapter.
                itemView.setOnClickListener (View.OnClickListener { v -> itemClickListener!!.onItemClick(v, adapterPosition) })
            }
        }

    }

    companion object {
        /**
         * Static and mutable, so its contents outlive any single fragment instance and are shared
         * by every one of them.
         */
        var phases = mutableListOf<Phase>()
    }

}
