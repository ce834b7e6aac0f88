/*
 * Hosts two tabs, the user's sessions and the prebuilt sessions, in a pager with a tab strip and a
 * floating button coloured from ClubColors. onViewCreated looks up or makes the two listing
 * fragments, and SessionPagerAdapter hands back those same instances. Only the current page is
 * resumed, so each listing's own onResume and onPause run as its tab comes and goes. The button
 * opens SessionProgrammes, and pendingPageIndex lets a caller pick the page shown on the next
 * resume.
 */
package com.qualelia.footballsession.view.session_screen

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
import app.football.core.navigation.parseColor
import app.navigation.FragmentNavigator
import app.navigation.trackScreen
import app.data.ClubColors
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.custom_view.CustomViewPager

class SessionMain : Fragment() {
    internal lateinit var pager: CustomViewPager
    /**
     * -1 means no page is waiting; any other value is applied once on the next onResume: 1 shows
     * the prebuilt tab, and the field is then reset to -1.
     */
    var pendingPageIndex = -1
    lateinit var sessionListing: SessionListing
    lateinit var prebuiltSessionListing: PrebuiltSessionListing

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This screen sets no search target of its own; SessionListing sets one in its own onResume.
     */
    override fun onPause() {
        super.onPause()
        (activity as MainActivity).searchHelper.clearSearchTarget()

    }

    override fun onResume() {
        super.onResume()
        val mainActivity = activity as MainActivity
        mainActivity.toolbar.setTitle(mainActivity.getString(R.string.football_session_reports))
        if (pendingPageIndex != -1) {
            // pager is assigned in onViewCreated, which runs before onResume, so it is ready here.
            pager.currentItem = pendingPageIndex
            pendingPageIndex = -1
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_report_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listing fragments the child manager still holds are used again; new ones are made
        // only when there are none, and the adapter below returns these same instances.
        sessionListing = childFragmentManager.fragments.filterIsInstance<SessionListing>().firstOrNull() ?: SessionListing()
        prebuiltSessionListing = childFragmentManager.fragments.filterIsInstance<PrebuiltSessionListing>().firstOrNull() ?: PrebuiltSessionListing()
        //Pager for tab layout
        val pagerAdapter = SessionPagerAdapter(childFragmentManager)
        pager = view.findViewById(R.id.vp_report_main)
        pager.adapter = pagerAdapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                activity?.let {
                    // getItem returns the stored listing, so tracking a page creates no new
                    // fragment.
                    trackScreen(it, pagerAdapter.getItem(position))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        val tab = view.findViewById<TabLayout>(R.id.tb_report_main)
        // The tab titles come from getPageTitle.
        tab.setupWithViewPager(pager)
        // Color.parseColor throws IllegalArgumentException if ClubColors.clubColor is not a colour
        // string it accepts.
        tab.setSelectedTabIndicatorColor(Color.parseColor(ClubColors.clubColor))

        // FAB
        val fab = view.findViewById<FloatingActionButton>(R.id.fab)
        // The background takes the club colour, the icon black or white, whichever reads on it.
        fab.setColorFilter(ClubColors.clubColor.parseColor())
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(ClubColors.clubColor)))
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity?.let {
                    // The programme picker replaces this whole screen, not just the current tab.
                    FragmentNavigator.replaceFragmentAnimated(it, SessionProgrammes())
                }
            }
        })

    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT the page not shown stops at STARTED, so only the
     * visible listing reaches onResume.
     */
    internal inner class SessionPagerAdapter(fm: FragmentManager)
        : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {
            // Position 1 is the prebuilt listing and every other position the user's own; with a
            // count of 2 those are positions 0 and 1.
            return if (position == 1) {
                prebuiltSessionListing
            } else {
                sessionListing
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {


            // Titles follow getItem's order; the "-" branch is not reached for the two pages.
            return if (position == 0) {
                getString(R.string.your_session)
            } else if (position == 1) {
                getString(R.string.prebuilt_session)
            } else {
                "-"
            }

        }
    }

}
