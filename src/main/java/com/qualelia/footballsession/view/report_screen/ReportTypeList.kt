/*
 * Lists the report types held in FootballDataStore in their natural order and starts a new report
 * when one is tapped. A tap builds a ReportSource for the chosen type, stores it in ReportManager
 * and replaces the screen with ReportCreate. The options menu adds an info icon, tinted with the
 * club colour, that opens ReportTypeInfo instead. The floating button is hidden on this screen.
 */
package com.qualelia.footballsession.view.report_screen

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.data.ClubColors
import app.data.FootballDataStore
import app.data.ReportManager
import app.data.UserManager
import app.navigation.ColorParser
import app.navigation.FragmentNavigator
import app.report.adapter.ReportTypeAdapter
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.ReportType
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

class ReportTypeList : BaseListFragment<ReportType>() {


    override fun onBaseHook() {
        // do nothing
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        FootballDataStore.let { store ->
            activity?.let {
                (it as MainActivity).setTitle(getString(R.string.select_report_type))
                fab.visibility = View.GONE

                // Clubs on the "Comprehensive" package never see the optimum report type, while
                // every other package sees all types. Both branches end in the same natural
                // ordering, one through sorted() and one through an in-place sort.
                val list = if(UserManager.profile.club_package == "Comprehensive"){
                    FootballDataStore.reportTypes.values.filter { it.code != ReportType.CODE_OPTIMUM }.sorted().toMutableList()
                }else{
                    FootballDataStore.reportTypes.values.toMutableList().also { it.sort() }
                }
                val adapter = ReportTypeAdapter(it, list)

                // The listener reads items back from this adapter by position, so it must be given
                // the same adapter the list shows.
                adapter.itemClickListener = ItemClickListener(adapter, it)

                setItemAdapter(it, adapter, false, false)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.info_menu, menu)
        val canvasColor = ColorParser.parse(ClubColors.clubColor)
        val infoItem = menu.findItem(R.id.info)
        val infoIcon = infoItem.icon
        // SRC_IN keeps the icon's shape but paints all of it in the club colour.
        infoIcon.colorFilter = PorterDuffColorFilter(canvasColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Returning false for any other item leaves it to the default menu handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.info) {
            FragmentNavigator.replaceFragmentAnimated(
                    activity as MainActivity,
                    ReportTypeInfo()
            )
            return true
        }
        return false
    }

    class ItemClickListener(private val adapter: ReportTypeAdapter,
                            private val activity: FragmentActivity) : BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // Rows whose type has pk 0 do nothing when tapped.
            if(adapter.items[position].pk != 0) {
                val repSource = ReportSource()
                repSource.reportType = adapter.items[position]
                // The chosen type travels to ReportCreate through ReportManager.currentReport, so
                // it must be set before navigating.
                ReportManager.currentReport = repSource
                FragmentNavigator.replaceFragmentAnimated(
                        activity,
                        ReportCreate())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
