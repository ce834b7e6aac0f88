/*
 * Shows a duplicate-report form filled in from an existing report source. When the floating button
 * is tapped, it turns that same report source into a new report. onViewCreated builds the form
 * rows from the source and from the store's physio options, then gives the fab a
 * DuplicateClickListener that holds the source. The listener resets the identity fields and
 * rebuilds the questions, carrying their scores over. It then registers the report with
 * ReportManager and navigates to ReportStatus.
 */
package com.qualelia.footballsession.view.report_screen

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.data.FootballDataStore
import app.data.ReportManager
import app.navigation.FragmentNavigator
import app.ui.form.FormAdapter
import app.ui.form.FormItem
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.Physio
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import java.util.Calendar
import java.util.UUID

class ReportClone : ReportCreate() {

    /**
     * Runs the parent setup first, then assigns this screen's own item list, which the adapter
     * created below displays.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).title = getString(R.string.duplicate_report)
        val store = FootballDataStore
        // Each option list is null when the store has no entry for that physio key, and the
        // matching selector then gets no subitems.
        val bodyShapes = store.physios[Physio.BODY_SHAPE]?.options?.toMutableList()
        val height = store.physios[Physio.BODY_HEIGHT]?.options?.toMutableList()
        // Only the height and shape rows (type 1) are selectors. The last three rows are
        // label-only, so the copy keeps the source's report type, age group and position.
        items = mutableListOf(
            FormItem(
                title = getString(R.string.player_name),
                value = reportSource.player?.name
            ),
            FormItem(
                type = 1,
                content = getString(R.string.select_body_height),
                title = getString(R.string.body_height),
                value = reportSource.playerPhysio.get(Physio.BODY_HEIGHT),
                subitems = height,
            ),
            FormItem(
                type = 1,
                content = getString(R.string.select_body_shape),
                title = getString(R.string.body_shape),
                value = reportSource.playerPhysio.get(Physio.BODY_SHAPE),
                subitems = bodyShapes
            ),
            FormItem(
                title = getString(R.string.report_type),
                value = reportSource.reportType?.title,
                isLabelOnly = true
            ),
            FormItem(
                title = getString(R.string.age_group),
                value = reportSource.ageGroup?.title,
                isLabelOnly = true
            ),
            FormItem(
                title = getString(R.string.position),
                value = reportSource.position?.title,
                isLabelOnly = true
            )
        )
        activity?.let { activity ->
            setItemAdapter(activity, FormAdapter(activity, items!!, this, true), false, false)
            // keep no recycled views of type 0
            recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
            // The listener keeps the fragment's reportSource reference and changes that same
            // object in place when clicked.
            fab.setOnClickListener(DuplicateClickListener(activity, this.reportSource))
        }
        // The fab starts enabled only if the prefilled form already passes the adapter's validity
        // check.
        this.setFabEnabled((adapter as FormAdapter).isValid)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding and showing a fragment does not run onViewCreated again, so the title is set each
        // time the fragment becomes visible.
        if (!hidden)
            (activity as MainActivity).title = getString(R.string.duplicate_report)
    }

    internal class DuplicateClickListener(var activity: Activity?, var reportSource : ReportSource) : View.OnClickListener {
        override fun onClick(v: View) {
            // give the copy a fresh identity
            reportSource.comment = Note()
            // UUID.toString begins with eight hex digits, so the six characters kept are always
            // hex, e.g. "3f9a0c" from "3f9a0c1b-…", giving 16^6 possible values.
            reportSource.diskUUID = UUID.randomUUID().toString().subSequence(0,6).toString()
            // Cleared so the copy carries no result id over from the source report.
            reportSource.result_uuid = null
            reportSource.createdDate = Calendar.getInstance().time

            // create a new questions array
            if (reportSource.question_records.size > 0) {
                    // When there are no question records, this block is skipped. Otherwise the
                    // store's questions replace any held before, and a CloneNotSupportedException
                    // leaves an empty list, so no score is carried over.
                    var questions: List<Question>
                    questions = try {
                        FootballDataStore.questionsFor(reportSource)
                    } catch (e: CloneNotSupportedException) {
                        e.printStackTrace()
                        ArrayList()
                    }
                    reportSource.questions = questions
                    // Scores are matched by pk in a nested loop, which makes r×q comparisons for r
                    // records and q questions. A record with no matching pk is dropped, and when
                    // two records share a pk the later one wins.
                    for (originQuestion in reportSource.question_records)
                        for (cloneQuestion in reportSource.questions)
                            if (cloneQuestion.pk == originQuestion.pk)
                                cloneQuestion.score = originQuestion.score.toInt()
            }
            // The report is appended and made current before the fragment is replaced.
            ReportManager.reports.add(reportSource)
            ReportManager.currentReport = reportSource
            FragmentNavigator.replaceFragmentAnimated(activity as MainActivity, ReportStatus())
        }
    }


}
