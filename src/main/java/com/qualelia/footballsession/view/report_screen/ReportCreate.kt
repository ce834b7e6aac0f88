/*
 * Fragment for the first step of a new report: it takes the shared report from ReportManager,
 * copies the club from the user profile into it, and shows five form rows (player name, body
 * height, body shape, age group, position) through a FormAdapter. As the user edits, the adapter
 * calls back into setValue and setValid, which copy each choice into the report and turn the
 * forward button on or off. The button's CreateReportClickListener stamps the date, attaches
 * questions, stores the report in ReportManager and opens ReportStatus. Because reportSource is
 * lateinit, onViewCreated must run before any setValue call.
 */
package com.qualelia.footballsession.view.report_screen

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.data.FootballDataStore
import app.data.ReportManager
import app.data.UserManager
import app.navigation.FragmentNavigator
import app.ui.form.FormAdapter
import app.ui.form.FormCallback
import app.ui.form.FormItem
import app.ui.form.FormValue
import com.google.firebase.analytics.FirebaseAnalytics
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.AgeGroup
import com.qualelia.footballsession.model.Club
import com.qualelia.footballsession.model.Physio
import com.qualelia.footballsession.model.Player
import com.qualelia.footballsession.model.Position
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.ReportType
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment
import java.util.ArrayList
import java.util.Calendar

/**
 * The first step of creating a new [ReportSource].
 */
open class ReportCreate : BaseListFragment<FormItem>(), FormCallback {

    /**
     * The same object as ReportManager.currentReport, so every edit made here shows up there too;
     * reading it before onViewCreated throws.
     */
    internal lateinit var reportSource: ReportSource
    /**
     * Row order matters: setValue reads the player name from row 0, and the other rows by the
     * position the adapter reports.
     */
    internal var items: MutableList<FormItem>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).title = getString(R.string.start_new_report)
        reportSource = ReportManager.currentReport

        // When club_pk is null, pk keeps whatever Club() sets by default; the other fields are
        // copied as they are.
        val club = Club()
        UserManager.profile.club_pk?.let { club.pk = it.toInt() }
        club.title = UserManager.profile.club_title
        club.email = UserManager.profile.club_email
        club.color = UserManager.profile.club_color
        club.logo = UserManager.profile.club_logo
        reportSource.club = club

        fab.setImageResource(R.drawable.ic_arrow_forward)

        // Each is null when the physio entry or its options are missing, and the row is then built
        // with null options.
        val bodyShapes = FootballDataStore.physios[Physio.BODY_SHAPE]?.options?.toMutableList()
        val bodyHeights = FootballDataStore.physios[Physio.BODY_HEIGHT]?.options?.toMutableList()
        val nameLabel = getString(R.string.player_name)
        val heightLabel = getString(R.string.body_height)
        val heightHint = getString(R.string.select_body_height)
        val shapeLabel = getString(R.string.body_shape)
        val shapeHint = getString(R.string.select_body_shape)
        val ageGroupLabel = getString(R.string.age_group)
        val ageGroupHint = getString(R.string.select_an_age_group)
        // Only optimum reports get help text on the age group row; every other type gets an empty
        // string.
        val descr = if (reportSource.reportType?.code == ReportType.CODE_OPTIMUM) {
                getString(R.string.age_group_optimum_help_text)
            }
            else {
                ""
            }
        // Age groups and positions depend on the report type and are null when hintFor finds
        // nothing.
        val ageGroups = FootballDataStore.hintFor(reportSource.reportType)?.ageGroups_
        val positionLabel = getString(R.string.position)
        val positionHint = getString(R.string.select_position)
        val positions = FootballDataStore.hintFor(reportSource.reportType)?.positions_
        items = mutableListOf(
            FormItem(label=nameLabel),
            FormItem(1, hint=heightHint, label=heightLabel, options=bodyHeights),
            FormItem(1, hint=shapeHint, label=shapeLabel, options=bodyShapes),
            FormItem(1, hint=ageGroupHint, label=ageGroupLabel, options=ageGroups, helpText=descr),
            FormItem(1, hint=positionHint, label=positionLabel, options=positions)
        )
        activity?.let {
            setItemAdapter(it, FormAdapter(it, items!!, this, true), false, false)
            // A pool size of 0 for view type 0 means views of that type are not kept in the shared
            // pool for reuse.
            recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
            // The listener keeps the reportSource reference, so it submits the object that
            // setValue fills in.
            fab.setOnClickListener(
                CreateReportClickListener(
                    activity as MainActivity,
                    reportSource
                )
            )
        }
        // Sets the starting button state; after that, setValid and setValue update it.
        fabEnabled = (adapter as FormAdapter).isValid
    }

    /**
     * Returns the [ReportSource] instance of this form.
     * @return the [ReportSource] instance of this form
     */
    fun getReportSource(): ReportSource {
        return reportSource
    }

    /**
     * Restores the toolbar title when showFragment's target is closed and this fragment becomes
     * visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            (activity as MainActivity).toolbar.title = getString(R.string.start_new_report)
        }
    }

    override fun setValid(valid: Boolean) {
        fabEnabled = valid
    }

    override fun showFragment(fragment: Fragment) {
        // Shows the other fragment while only hiding this one, so the form keeps its state.
        FragmentNavigator.showHideFragment(activity as MainActivity, fragment, this)
    }

    /**
     * Dispatches on the runtime type of the value; each branch writes the display text into the
     * adapter row and the matching field into the report.
     */
    override fun setValue(formValue: FormValue) {
        // The player is created the first time any value arrives.
        if (reportSource.player == null)
            reportSource.player = Player()

        val value = formValue.value
        if (value is String) {
            // The name comes from row 0 of the adapter, trimmed, not from the String itself, so
            // the name row must stay first.
            reportSource.player?.name = adapter?.getItem(0)?.value?.trim()
        }
        if (value is Physio.Option) {
            adapter?.getItem(formValue.position)?.value = value.toString()
            // Keyed by option code, so picking another option with the same code replaces the
            // earlier entry.
            reportSource.playerPhysio[value.code] = value.title
        }
        if (value is AgeGroup) {
            adapter?.getItem(formValue.position)?.value = value.title
            reportSource.ageGroup = value
        }
        if (value is Position) {
            adapter?.getItem(formValue.position)?.value = value.title
            reportSource.position = value
        }
        if (value is Club) {
            adapter?.getItem(formValue.position)?.value = value.title
            reportSource.club = value
            // Only a club change redraws the whole list.
            adapter?.notifyDataSetChanged()
        }
        // Warn when a goalkeeper position is combined with one of the youngest age groups
        if (value is AgeGroup || value is Position) {
            var isGoalkeeper = false
            // Matches by exact title, and containsValue compares with equals, so a position with
            // another title never counts.
            val goalkeepers = FootballDataStore.positions.filterValues { it.title == "Goalkeeper" }
            if (goalkeepers.containsValue(reportSource.position)) {
                isGoalkeeper = true
            }
            if (isGoalkeeper) {
                var isYoungestAgeGroup = false
                // For example, Goalkeeper with "Age 9-10" shows the dialog; any other age group
                // title does not.
                val youngestAgeGroups = FootballDataStore.ageGroups.filterValues { it.title == "Age 6-8" || it.title == "Age 9-10" }
                if (youngestAgeGroups.containsValue(reportSource.ageGroup)) {
                    isYoungestAgeGroup = true
                }
                if (isYoungestAgeGroup) {
                    context?.let {
                        val title = getString(R.string.young_goalkeeper_warning_title)
                        val msg = getString(R.string.young_goalkeeper_warning)
                        // Converts 16 dp to pixels; at density 2.0 this gives 32 px of padding on
                        // every side.
                        val padding = Math.round(16 * it.resources.displayMetrics.density)
                        val titleView = TextView(it)
                        titleView.text = title
                        titleView.textSize = 20F
                        titleView.setTypeface(titleView.typeface, Typeface.BOLD_ITALIC)
                        titleView.setPadding(padding, padding, padding, padding)
                        val dialogBody = TextView(it)
                        dialogBody.text = msg
                        dialogBody.textSize = 16F
                        dialogBody.setPadding(padding, padding, padding, padding)
                        val layout = LinearLayout(it)
                        layout.orientation= LinearLayout.VERTICAL
                        layout.addView(titleView)
                        layout.addView(dialogBody)
                        // Shown again each time either value changes while both still match.
                        AlertDialog.Builder(it)
                            .setCancelable(true)
                            .setView(layout)
                            .setPositiveButton("OK",null)
                            .show()
                    }
                }
            }
        }
        // Checked again after every value, so the button follows the adapter's current validity.
        fab.isEnabled = (adapter as FormAdapter).isValid
    }

    override fun onStop() {
        super.onStop()
        // The hook is empty here; subclasses of this open class can override it to act on stop.
        onBaseHook()
    }

    override fun onBaseHook() {
    }

    override fun formatValue(formValue: FormValue): String?{
        // Returns null for every value.
        return null
    }

    /**
     * Click listener that finalizes the new report and opens [ReportStatus].
     */
    internal class CreateReportClickListener(private val activity: Activity, private val reportSource: ReportSource) :
        View.OnClickListener {
        override fun onClick(button: View) {
            // Analytics are logged before the report is changed, so the bundle reflects the form
            // as filled.
            val eventBundle = reportSource.onCreateAnalyticsBundle()
            Log.d("ANALYTIC-byClick", "create_report")
            FirebaseAnalytics.getInstance(activity).logEvent("create_report", eventBundle)
            reportSource.createdDate = Calendar.getInstance().time
            // If questionsFor throws CloneNotSupportedException, the report goes on with an empty
            // question list.
            val questions: MutableList<Question> = try {
                FootballDataStore.questionsFor(reportSource)
            } catch (e: CloneNotSupportedException) {
                e.printStackTrace()
                ArrayList()
            }
            reportSource.questions = questions
            // The report becomes both part of the stored list and the current report before
            // ReportStatus replaces this fragment.
            ReportManager.getReports().add(reportSource)
            ReportManager.currentReport = reportSource
            FragmentNavigator.replaceFragmentAnimated(activity as MainActivity, ReportStatus())
        }
    }

}
