/*
 * Lists the drills for the phase held in the companion `phase`, filtered by the current
 * selectedSession, and opens a drill's detail when it is tapped. The filter runs once, when the
 * view is created, so `phase` and the session must be set before that. Tapping hands the drill to
 * PracticeManager and then shows PracticeSessionDetail over this list. When the list becomes
 * visible again, its rows are rebound but not refiltered.
 */
package com.qualelia.footballsession.view.session_screen

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.data.ClubColors
import app.data.FootballDataStore
import app.data.PracticeManager
import app.data.SessionRepository
import app.navigation.FragmentNavigator
import app.session.list.SessionDrillAdapter
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.view.practice_screen.PracticeSessionDetail
import com.qualelia.footballsession.view.template.BaseListFragment
import com.qualelia.footballsession.view.template.OptionsFragment

class SessionPracticeListing : BaseListFragment<Drill>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val noRecords = getString(R.string.no_practices)
        configBlankView(noRecords)
        recyclerView.recycledViewPool.setMaxRecycledViews(0,0)

        activity?.let { host ->

            phase?.let { host.title = it.title }

            SessionRepository.selectedSession.also {
                // `phase` may be null here and is passed to filterDrills unchanged. toMutableList
                // gives the adapter a list of its own.
                val adapter = SessionDrillAdapter(requireContext(), it, FootballDataStore.instance!!.filterDrills(it.programme, it.ageLevel, it.primaryTheme, phase).toMutableList())
                adapter.itemClickListener = PracticeClickListener(host, adapter, this)
                // Swipe-to-delete is off, so the user cannot remove drills from the filtered list.
                setItemAdapter(host, adapter, enableSwipeDelete = false)
            }

            // Customize Fab
            fab.visibility = View.VISIBLE
            fab.setImageResource(R.drawable.ic_check)
            fab.setOnClickListener(PracticeOptionsListener(host))

            val buttonColor = getContrastColor(Color.parseColor(ClubColors.clubColor))
            fab.setColorFilter(buttonColor)
        }

        // Runs after the adapter is set so the empty-state view reflects the filtered list; if
        // there is no activity, no adapter is set.
        refreshBlankVisibility()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            activity?.let {
                phase?.let { currentPhase ->
                    it.title = currentPhase.title
                }
            }
            // Rebinds the existing rows, for example after returning from a drill's detail; the
            // drill list itself is not filtered again.
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onBaseHook() {

    }

    internal class PracticeClickListener(private val activity: FragmentActivity, private val adapter: SessionDrillAdapter, private val listing: SessionPracticeListing) : BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            val detail = PracticeSessionDetail()
            // The drill must be selected before navigation so the detail screen finds it in
            // PracticeManager.
            PracticeManager.instance.selectDrill(adapter.getItem(position))
            FragmentNavigator.showHideFragment(activity, detail, listing)
        }
    }

    internal class PracticeOptionsListener(private val activity: FragmentActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Pops back using OptionsFragment's class name, the same target as the check button on
            // the phase screen.
            FragmentNavigator.popBackStackInclusive(activity.supportFragmentManager, OptionsFragment::class.java.name)
        }
    }

    companion object {
        var phase: Phase? = null
    }

}
