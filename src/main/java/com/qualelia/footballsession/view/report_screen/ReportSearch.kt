package com.qualelia.footballsession.view.report_screen

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import app.navigation.FragmentNavigator
import app.report.adapter.PendingReportAdapter2
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

/**
 * Report search screen.
 * Searches submitted reports along with the search function on the main screen.
 */
class ReportSearch: BaseListFragment<ReportRecords.ReportRecord>(), SearchView.m {

    /**
     * Must be set before the view is created. If it is null, no adapter is attached and the blank
     * text stays visible.
     */
    var records: List<ReportRecords.ReportRecord>? = null

    override fun C() {
        super.C()

        (i() as MainActivity).searchHelper.close()
    }

    override fun onBaseHook() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (i() as MainActivity).searchHelper.setQueryListener(this)

        fab.visibility = View.GONE

        blankText.setText(b(R.string.no_report_submitted))

        records?.also {

            blankText.visibility = View.GONE

            PendingReportAdapter2(i(), it).also { adapter ->

                adapter.itemClickListener = SearchResultClickListener(adapter)

                setItemAdapter(i(), adapter)

            }
        }
    }

    /**
     * Filters the list on every keystroke, so there is no need to wait for submit. Does nothing
     * until an adapter exists.
     */
    override fun a(newText: String?): Boolean {
        adapter?.ItemFilter()?.filter(newText)
        return true
    }

    /**
     * Returning false leaves submit handling to the search view's default behaviour.
     */
    override fun b(s: String?): Boolean {
        return false
    }

    /**
     * Hides the main search helper while this field has focus and shows it again when focus
     * leaves.
     */
    override fun b(hasFocus: Boolean) {
        if (! hasFocus)
            (i() as MainActivity).searchHelper.show()
        else
            (i() as MainActivity).searchHelper.hide()
    }

    inner class SearchResultClickListener(private val resultAdapter: PendingReportAdapter2) : BaseListAdapter.ItemClickListener {

        override fun onItemClick(view: View?, position: Int) {

            ReportSubmittedPDF().apply {

                // The record is handed to the PDF screen before it is shown, so it is available
                // when that screen builds its view.
                reportRecord = resultAdapter.items[position]

                FragmentNavigator.showHideFragment(this@ReportSearch.i()!!, this, this@ReportSearch)

            }
        }

    }

}
