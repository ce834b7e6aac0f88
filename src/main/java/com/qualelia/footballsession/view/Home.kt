/*
 * Hosts the four main tabs in a pager driven by a bottom navigation bar, and refreshes user and
 * content data every time it resumes. The navigation listener maps menu items to pager positions,
 * and the page-change listener revalidates the token, registers the device and tracks the shown
 * screen on each selection. onResume clears the image cache, loads the data file for the saved
 * language into FootballDataStore and fetches the profile, which ProfileCallback stores on
 * success. Report and guidance pages reuse fragment fields held by Home, while session and
 * practice pages are constructed in getItem.
 */
package com.qualelia.footballsession.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.data.ApiManager
import app.data.DataLoader
import app.data.FootballDataStore
import app.data.UserManager
import app.navigation.trackScreen
import com.footballsessions.club.education.android.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.view.custom_view.CustomViewPager
import com.qualelia.footballsession.view.practice_screen.PracticeMain
import com.qualelia.footballsession.view.report_screen.ReportMain
import com.qualelia.footballsession.view.session_screen.SessionMain

class Home : Fragment() {

    /*
     * ==============================================================================================
     * Variables
     * ==============================================================================================
     */

    lateinit var mainActivity: MainActivity
    /**
     * Assigned before the navigation listener is attached, which matters because setting the
     * selected item in onViewCreated fires the listener and calls setCurrentItem.
     */
    lateinit var pager: CustomViewPager

    lateinit var pagerAdapter: HomePagerAdapter

    /**
     * Menu ids map to pager positions as session 0, practice 1, report 2, guidance 3; any other id
     * returns false and is not handled.
     */
    private val navigationListener: BottomNavigationView.OnNavigationItemSelectedListener =
        object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {

                    R.id.navigation_practice -> {
                        // Passing false jumps straight to the page without a smooth scroll.
                        pager.setCurrentItem(1, false)
                        return true
                    }
                    R.id.navigation_session -> {
                        pager.setCurrentItem(0, false)
                        // Only the session tab sets a title here; GuidanceMain puts its own title
                        // in the toolbar when it resumes.
                        mainActivity.toolbar.title = getString(R.string.app_name)
                        return true
                    }
                    R.id.navigation_report -> {
                        pager.setCurrentItem(2, false)
                        return true
                    }
                    R.id.navigation_guidance -> {
                        pager.setCurrentItem(3, false)
                        return true
                    }
                }
                return false
            }
        }

    /**
     * Held as fields so getItem hands back the same instance for positions 2 and 3 on every call.
     */
    var guidanceFragment = GuidanceMain()
    var reportFragment = ReportMain()

    /*
     * ==============================================================================================
     * Events
     * ==============================================================================================
     */

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The safe call skips clearing when no cache exists.
        App.imageCache?.clear()
        UserManager.validateToken(mainActivity)
        UserManager.registerDevice(mainActivity)
        // Exactly "zh" selects the Chinese data file; any other value, including null when no
        // language is saved, loads the default file.
        val lang = mainActivity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("Locale.Helper.Selected.Language", null)
        if (lang == "zh") {
            DataLoader.loadData("datas_v002_cn.json", FootballDataStore.instance)
        } else {
            DataLoader.loadData("datas_v002.json", FootballDataStore.instance)
        }
        // The response is handled by ProfileCallback below.
        ApiManager.profileApi.fetchProfile(ProfileCallback())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mainActivity = (activity as MainActivity)
        pager = view.findViewById<View>(R.id.main_pager) as CustomViewPager
        // A limit of 4 is above the 3 neighbours any page can have, so once created, all four tab
        // pages stay attached.
        pager.setOffscreenPageLimit(4)
        pagerAdapter = HomePagerAdapter(childFragmentManager)
        pager.adapter = pagerAdapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
            override fun onPageSelected(position: Int) {
                UserManager.validateToken(mainActivity)
                UserManager.registerDevice(mainActivity)

                // For positions 0 and 1 getItem constructs a new fragment object on each call; for
                // 2 and 3 it returns the held fields.
                trackScreen(mainActivity, pagerAdapter.getItem(position))
            }

            override fun onPageScrollStateChanged(arg0: Int) {}
        })
        val navView = view.findViewById<BottomNavigationView>(R.id.nav_view)
        navView.setOnNavigationItemSelectedListener(navigationListener)
        // Setting this fires navigationListener, which moves the pager to page 0 and sets the app
        // name as the title.
        navView.selectedItemId = R.id.navigation_session
        // The first row matches checked items and the second, through the negated attribute,
        // matches unchecked ones; they pair with white and with a grey of zero hue and saturation
        // and value 0.6.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val colors = intArrayOf(
            Color.WHITE,
            Color.HSVToColor(
                floatArrayOf(0f, 0f, 0.6f)
            )
        )
        val list = ColorStateList(states, colors)
        navView.itemTextColor = list
        // The same list colours both the labels and the icons, so each item's text and icon change
        // together.
        navView.itemIconTintList = list
    }

    /*
     * ==============================================================================================
     * Classes
     * ==============================================================================================
     */

    inner class HomePagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            // Four pages, one for each bottom navigation item.
            return 4
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> SessionMain()
                1 -> PracticeMain()
                2 -> reportFragment
                3 -> guidanceFragment
                else -> guidanceFragment
            }
        }
    }

    class ProfileCallback : ApiManager.ResponseCallback<Any?>() {
        override fun onResult(success: Boolean, message: String?, data: Any?) {
            // The profile is stored and saved only when the call succeeded and the data is
            // non-null; otherwise UserManager is left untouched.
            val profile = data as Profile?
            if (success && profile != null) {
                UserManager.profile = profile
                UserManager.saveProfile()
            }
        }
    }
}
