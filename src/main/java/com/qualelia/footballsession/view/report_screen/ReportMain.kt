/*
 * Shows pending and completed reports as two tabs in a pager and connects the activity's search
 * bar to a ReportSearch over the completed records. onViewCreated reuses or creates the tab
 * fragments, registers this fragment to receive completed records, and sets up the tabs, page
 * tracking and a button that opens ReportTypeList. onResume points the search helper at
 * reportSearch and moves to a requested page, and onPause clears the target again. Search
 * therefore applies only while this screen is resumed.
 */
package com.qualelia.footballsession.view.report_screen

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.data.ClubColors
import app.navigation.ColorParser
import app.navigation.FragmentNavigator
import app.navigation.trackScreen
import com.footballsessions.club.education.android.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.custom_view.CustomViewPager

class ReportMain : Fragment(), ReportSubmitted.OnRecordsLoadedListener {
    private lateinit var pendingReport: ReportPending
    private lateinit var submittedReport: ReportSubmitted
    private lateinit var reportSearch: ReportSearch
    private lateinit var pager: CustomViewPager
    /**
     * -1 means no page is requested; when set, onResume selects that tab once and then resets it.
     */
    var pendingPage: Int = -1

    override fun onPause() {
        super.onPause()
        (activity as MainActivity).searchHelper.clearSearchTarget()
    }

    override fun onResume() {
        super.onResume()
        val context = activity as MainActivity
        context.toolbar.title = context.getString(R.string.football_session_reports)
        // reportSearch is assigned in onViewCreated, which runs before onResume, so the lateinit
        // is set by this point.
        context.searchHelper.setSearchTarget(reportSearch)
        if (pendingPage != -1) {
            pager.setCurrentItem(pendingPage)
            pendingPage = -1
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_report_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        // The tab fragments the child manager still holds (after the view or the activity was made
        // again) are used again, so getItem returns the instances shown; new ones are made only when
        // there are none.
        pendingReport = childFragmentManager.fragments.filterIsInstance<ReportPending>().firstOrNull() ?: ReportPending()
        submittedReport = childFragmentManager.fragments.filterIsInstance<ReportSubmitted>().firstOrNull() ?: ReportSubmitted()
        // Completed records flow through onRecordsLoaded into reportSearch.
        submittedReport.recordsListener = this
        // A new search object is made with each view, so it holds records only after the next
        // onRecordsLoaded call.
        reportSearch = ReportSearch()

        val adapter = ReportPagerAdapter(childFragmentManager)

        pager = view.findViewById(R.id.vp_report_main)

        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            override fun onPageSelected(position: Int) {
                activity?.let {
                    // Reports the fragment of the selected tab, taken from the same adapter that
                    // the pager shows.
                    trackScreen(it, adapter.getItem(position))
                }
            }
        })

        val tabLayout = view.findViewById<TabLayout>(R.id.tb_report_main)
        tabLayout.setupWithViewPager(pager)
        // Color.parseColor throws IllegalArgumentException if clubColor is not a colour string it
        // accepts.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(ClubColors.clubColor))

        val fab = view.findViewById<FloatingActionButton>(R.id.fab)
        // The icon tint goes through ColorParser, while the background uses Color.parseColor.
        fab.setColorFilter(ColorParser.parseColor(ClubColors.clubColor))
        fab.backgroundTintList = ColorStateList.valueOf(Color.parseColor(ClubColors.clubColor))
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity?.let {
                    FragmentNavigator.replaceFragmentAnimated(it, ReportTypeList())
                }
            }
        })
    }

    override fun onRecordsLoaded(records: MutableList<ReportRecords.ReportRecord>) {
        reportSearch.records= records
    }

    /**
     * With this behaviour only the tab on screen reaches the resumed state; the other stays
     * started.
     */
    private inner class ReportPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Any position except 1 gives the pending tab, so with getCount of 2, index 0 is
            // pending and index 1 is completed.
            return if (position == 1) submittedReport else pendingReport
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when {
                position == 0 -> getString(R.string.pending_reports)
                position == 1 -> getString(R.string.completed_reports)
                else -> "-"
            }
        }

        override fun getCount(): Int {
            return 2
        }

    }
}
