/*
 * Lists the user's submitted reports from the report API in sorted order and opens a PDF screen
 * for the one tapped. On view creation it sets the empty-state texts, attaches an adapter whose
 * click listener pushes ReportSubmittedPDF with the tapped record, hides the fab and loads.
 * loadRecords runs again on activity creation, on resume and on pull-to-refresh. Each successful
 * response replaces the adapter items and passes the unsorted records to recordsListener.
 */
package com.qualelia.footballsession.view.report_screen

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.data.ApiManager
import app.data.ApiManager.ResponseCallback
import app.navigation.FragmentNavigator
import app.report.adapter.SubmittedReportAdapter
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.model.ReportRecords.ReportRecord
import com.qualelia.footballsession.view.template.RefreshingListFragment

class ReportSubmitted : RefreshingListFragment<ReportRecord>() {
    /**
     * Optional observer called after each successful load, with the records in the order the API
     * returned them.
     */
    var recordsListener: OnRecordsLoadedListener ?= null

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        blankHeaderText.text = getString(R.string.no_report_submitted)
        blankDescriptionText.text = getString(R.string.no_reports_have_been_created)
        val activity: FragmentActivity? = activity
        // The adapter and click handling are only set up while the fragment has an activity, but
        // loading below runs either way.
        if (activity != null) {
            val listAdapter = SubmittedReportAdapter(activity)
            listAdapter.itemClickListener = ReportSubmittedItemClickListener(listAdapter, activity)
            setItemAdapter(activity, listAdapter)
        }
        fab.visibility = View.GONE
        loadRecords()
    }

    class ReportSubmittedItemClickListener internal constructor(private val adapter: SubmittedReportAdapter, private val activity: FragmentActivity): BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            val resultPdf = ReportSubmittedPDF()
            // position indexes the adapter's current items, which after a load are the sorted
            // list, so the tapped row and the record match.
            resultPdf.reportRecord = adapter.items[position]
            FragmentNavigator.replaceFragmentAnimated(activity, resultPdf)
        }
    }

    fun loadRecords() {
        ApiManager.reportApi.getReportRecords(object : ResponseCallback<ReportRecords>() {
            override fun onResult(result: Boolean, message: String?, data: ReportRecords?) {
                if (result) {
                    // The adapter gets a sorted copy in ReportRecord's natural order, and the
                    // listener below gets its own unsorted mutable copy.
                    adapter?.setItems(data?.reportRecords!!.toList().sorted().toMutableList())
                    recordsListener?.onRecordsLoaded(data?.reportRecords!!.toMutableList())
                }
                // Runs on failure as well, so the spinner stops and the empty-state view updates
                // even when the request fails.
                refreshBlankVisibility()
                refreshLayout.isRefreshing = false
            }
        })
    }

    override fun onRefresh() {
        loadRecords()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadRecords()
        refreshBlankVisibility()
    }

    override fun onResume() {
        super.onResume()
        // Also reloads on resume, so a new fragment starts several requests through onViewCreated,
        // onActivityCreated and here; each successful response just replaces the items.
        loadRecords()
        refreshBlankVisibility()
    }

    interface OnRecordsLoadedListener {
        fun onRecordsLoaded(records: MutableList<ReportRecord>)
    }
}
