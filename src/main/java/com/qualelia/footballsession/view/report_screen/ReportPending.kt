/*
 * Lists the reports held by ReportManager, with swipe-to-delete and a blank message when there are
 * none. Tapping a row makes that report current, refreshes its saved questions from the current
 * definitions in FootballDataStore, and opens ReportStatus.
 */
package com.qualelia.footballsession.view.report_screen

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.data.FootballDataStore
import app.data.ReportManager
import app.navigation.FragmentNavigator
import app.ui.form.BaseListAdapter
import app.report.adapter.PendingReportAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.template.BaseListFragment

class ReportPending: BaseListFragment<ReportSource>() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        blankHeaderText.text = getString(R.string.no_report)
        blankDescriptionText.text = getString(R.string.no_reports_have_been_created)

        val context = activity
        if (context != null) {
            val adapter = PendingReportAdapter(context,
                    ReportManager.instance.reports.toMutableList())
            adapter.itemClickListener = ReportItemClickListener(adapter, context)

            // true turns on swipe deletion, which asks for confirmation with the delete title and
            // message.
            setItemAdapter(context, adapter, true,
                    deleteTitle = getString(R.string.delete_report),
                    deleteMessage = getString(R.string.deleted_report_cannot_be_restored))
        }

        fab.visibility = View.GONE
        // Called after the adapter is set so the blank message matches the list's contents.
        refreshBlankVisibility()
    }

    class ReportItemClickListener(private val adapter: PendingReportAdapter,
                                  private val activity: FragmentActivity) : BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            val source = adapter.items[position]
            ReportManager.instance.currentReport = source
            val questions: MutableList<Question> = ReportManager.instance.currentReport.questions
            val report = ReportManager.instance.currentReport
            val renewed = mutableListOf<Question>()
            // Refresh the saved questions with the current question definitions
            for (question in questions) {
                // The saved objects are updated in place, so their other fields stay; a question
                // whose pk is no longer in the store is dropped, for example three saved with one
                // removed leaves two.
                FootballDataStore.instance.questions[question.pk]?.let {
                    question.title = it.title
                    question.hint1 = it.hint1
                    question.hint2 = it.hint2
                    question.hint3 = it.hint3
                    question.hint4 = it.hint4
                    question.reportType_ = it.reportType_
                    question.segment_ = it.segment_
                    question.matrixs_ = it.matrixs_
                    renewed += question
                }
            }
            // Replaces the report's list, so only the refreshed questions reach ReportStatus.
            report.questions = renewed.toMutableList()
            FragmentNavigator.replaceFragmentAnimated(activity, ReportStatus())
        }
    }

}
