/*
 * Lists the given submitted reports and filters them as the query in MainActivity's searchHelper
 * changes. Tapping a row opens ReportSubmittedPDF for that item over this screen. The searchHelper
 * is shown or hidden with this fragment's hidden state and closed when the fragment stops.
 */
package com.qualelia.footballsession.view.report_screen

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import app.navigation.FragmentNavigator
import app.report.adapter.SubmittedReportAdapter
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

/**
 * Report search screen.
 * Searches submitted reports along with the search function on the main screen.
 */
class ReportSearch: BaseListFragment<ReportRecords.ReportRecord>(), SearchView.OnQueryTextListener {

    /**
     * Set before the view is created; when null, no adapter is set and the blank header text stays
     * visible.
     */
    var records: List<ReportRecords.ReportRecord>? = null

    override fun onStop() {
        super.onStop()

        (activity as MainActivity).searchHelper.close()
    }

    override fun onBaseHook() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).searchHelper.setQueryListener(this)

        fab.visibility = View.GONE

        blankHeaderText.setText(getString(R.string.no_report_submitted))

        records?.also {

            blankHeaderText.visibility = View.GONE

            SubmittedReportAdapter(requireActivity(), it).also { adapter ->

                adapter.itemClickListener = SearchResultClickListener(adapter)

                setItemAdapter(requireActivity(), adapter)

            }
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Filtering goes through the adapter's ItemFilter; without an adapter nothing happens, and
        // true marks the change as handled.
        adapter?.ItemFilter()?.filter(newText)
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves the submit action to the SearchView's default handling.
        return false
    }

    /**
     * Hides the main search helper while another screen covers this one and shows it again
     * when this screen is shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (! hidden)
            (activity as MainActivity).searchHelper.show()
        else
            (activity as MainActivity).searchHelper.hide()
    }

    inner class SearchResultClickListener(private val resultAdapter: SubmittedReportAdapter) : BaseListAdapter.ItemClickListener {

        override fun onItemClick(view: View?, position: Int) {

            ReportSubmittedPDF().apply {

                // position indexes resultAdapter.items, not records.
                reportRecord = resultAdapter.items[position]

                // Inside apply, this is the new PDF screen, so the qualified this@ReportSearch
                // names this fragment as the one to hide.
                FragmentNavigator.showHideFragment(this@ReportSearch.requireActivity(), this, this@ReportSearch)

            }
        }

    }

}
