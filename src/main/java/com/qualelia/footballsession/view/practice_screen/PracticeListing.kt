/*
 * Shows the drills that match PracticeManager.filter, with the count in the title. Tapping a drill
 * selects it in PracticeManager and opens PracticeDetail, and the floating button pops the back
 * stack to its root. While resumed, a PracticeSearch is the activity's search target, and it is
 * cleared again on pause.
 */
package com.qualelia.footballsession.view.practice_screen

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.data.ClubColors
import app.data.FootballDataStore
import app.data.PracticeManager
import app.navigation.FragmentNavigator
import app.drill.adapter.DrillAdapter
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

class PracticeListing : BaseListFragment<Drill>() {
    /**
     * onResume reads this, so it has to be set first: PracticeFilter assigns it, and onViewCreated
     * reloads it.
     */
    lateinit var drills: List<Drill>

    override fun onPause() {
        super.onPause()
        (activity as MainActivity).searchHelper.clearSearchTarget()
    }

    override fun onResume() {
        super.onResume()
        val activity = activity as MainActivity
        activity.setTitle(drills.size.toString() + " " + activity.getString(R.string.practice_found))
        val searchHelper = activity.searchHelper
        val search = PracticeSearch()
        searchHelper.setSearchTarget(search)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reloaded from the current filter every time the view is created.
        drills = FootballDataStore.getDrillsFor(PracticeManager.filter)
        configBlankView(getString(R.string.no_practices))
        recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)

        val activity = activity
        if (activity != null) {
            val drillAdapter = DrillAdapter(context, drills)
            drillAdapter.itemClickListener = DrillClickListener(activity, drillAdapter)
            setItemAdapter(activity, drillAdapter, false)

            fab.setImageResource(R.drawable.ic_check)
            fab.setOnClickListener(ConfirmClickListener(activity))

            // Black tint on light club colours, white tint on dark ones
            val color = Color.parseColor(ClubColors.clubColor)
            // Weighted brightness of the club colour, turned into darkness from 0 to 1. White
            // (255,255,255) gives 0, so the icon is black; pure red (255,0,0) gives 1 − 0.299 =
            // 0.701, so the icon is white.
            val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
            val iconColor = if (darkness < 0.5) Color.BLACK else Color.WHITE
            fab.setColorFilter(iconColor)
        }
        // Shows the blank view set up above when there are no drills.
        refreshBlankVisibility()
    }

    class DrillClickListener(private val activity: FragmentActivity, private val adapter: DrillAdapter) : BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            val detail = PracticeDetail()
            // The drill is read from the adapter's own items, so position matches the row that was
            // tapped.
            PracticeManager.selectDrill(adapter.items[position])
            FragmentNavigator.replaceFragmentAnimated(activity, detail)
        }
    }

    class ConfirmClickListener(private val activity: FragmentActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            // Returns to the root screen, leaving both the filter and this listing.
            FragmentNavigator.popBackStackToRoot(activity.supportFragmentManager)
        }
    }
}
