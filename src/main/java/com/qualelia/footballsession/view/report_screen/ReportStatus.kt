/*
 * Builds the status screen for ReportManager.currentReport. The header shows the player's name and
 * the titles for age group, position and report type, looked up in FootballDataStore by pk. The
 * list has the sorted four corners followed by one comment note item, and a tap opens
 * ReportQuestionList for that corner or note. The forward button, enabled only when the report
 * isCompleted, replaces this screen with ReportLoading. The delete menu item removes the report
 * and goes back; reports are persisted each time the view is created.
 */
package com.qualelia.footballsession.view.report_screen

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.data.ClubColors
import app.data.FootballDataStore
import app.data.ReportManager
import app.navigation.FragmentNavigator
import app.report.adapter.ReportStatusAdapter
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

/**
 * Report status screen listing the four corner sections and the comment of a report.
 */
class ReportStatus: BaseListFragment<ReportStatusAdapter.StatusItem>() {

    /**
     * Assigned in onViewCreated; onOptionsItemSelected reads it, so the view must be created
     * before the menu is used.
     */
    lateinit var reportSource: ReportSource

    override fun onBaseHook() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        // retrieve current report
        reportSource = ReportManager.currentReport

        // show basic report info
        headerLayout.visibility = View.VISIBLE

        nameText.text = reportSource.player?.name

        // A null ageGroup or a pk missing from the store leaves the text null; the next two lines
        // work the same way.
        detailOneText.text = reportSource.ageGroup?.let { ag -> FootballDataStore.ageGroups[ag.pk]?.title }

        detailTwoText.text = reportSource.position?.let { pos -> FootballDataStore.positions[pos.pk]?.title }

        detailThreeText.text = reportSource.reportType?.let { rt -> FootballDataStore.reportTypes[rt.pk]?.title }

        activity?.also { activity ->

            (activity as MainActivity).setTitle("")

            // Copies the store's values so that sorting does not reorder the store; sort() uses
            // the elements' natural order.
            val fourCornerList = FootballDataStore.fourCorners.values.toMutableList()

            // sort the list
            fourCornerList.sort()

            // Corners are added first and the note last, so the comment is always the final row.
            val statusItems = mutableListOf<ReportStatusAdapter.StatusItem>()

            fourCornerList.forEach { item ->

                val statusItem = ReportStatusAdapter.StatusItem(item)

                statusItems.add(statusItem)

            }

            // add note section
            statusItems.add(
                ReportStatusAdapter.StatusItem(
                    note = Note(getString(R.string.comment))
                )
            )

            // The adapter also receives reportSource along with the items.
            ReportStatusAdapter(activity, statusItems, reportSource).also { adapter ->

                adapter.itemClickListener = StatusItemClickListener(adapter)

                setItemAdapter(activity, adapter)

            }

        }

        // populate and adjust buttons
        fab.setImageResource(R.drawable.ic_arrow_forward)
        // Tapping forward replaces this screen with ReportLoading through
        // FragmentNavigator.replaceFragmentAnimated.
        fab.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                FragmentNavigator.replaceFragmentAnimated(
                    requireActivity(),
                    ReportLoading()
                )
            }

        })

        // update frag components with app theme / color
        ClubColors.clubColor.also { colorHex ->

            val c = Color.parseColor(colorHex)

            // Same brightness rule as the icon on the assign screen; navy #000080 gives
            // 0.114*128/255 = 0.057, so 1 - 0.057 = 0.943 and the text is white.
            val luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255

            val matchColor = if (1 - luminance < 0.5) Color.BLACK else Color.WHITE

            nameText.setTextColor(matchColor)

            detailOneText.setTextColor(matchColor)

            detailTwoText.setTextColor(matchColor)

            detailThreeText.setTextColor(matchColor)

            fab.setColorFilter(matchColor)

        }

        /** make sure to serialize latest reports */
        ReportManager.persistReports()

        /** set if fab is enabled */
        reportSource.apply { setFabEnabled(this.isCompleted()) }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // inflate app bar menu
        inflater.inflate(R.menu.delete_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true only for delete, marking the item as handled; other items return false.
        return when (item.itemId) {
            // process delete
            R.id.delete -> {
                // delete the report
                ReportManager.deleteReport(reportSource)
                // go back
                activity?.onBackPressed()
                true
            }

            else -> false
        }
    }

    override fun onStop() {
        super.onStop()

    }

    /**
     * Each item is checked for a fourCorner and for a note independently, and each present value
     * opens its own question list.
     */
    inner class StatusItemClickListener(private val statusAdapter: ReportStatusAdapter) : BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {

            // position indexes the adapter's items, built as the sorted corners followed by the
            // note.
            val item = statusAdapter.items[position]

            item.fourCorner?.also { fc ->
                activity?.also { activity ->
                    // launch the four corner question screen
                    FragmentNavigator.replaceFragmentAnimated(
                        activity,
                        ReportQuestionList.create(fc)
                    )
                }
            }

            // The note is passed by name, so create gets it as note and not as a four corner.
            item.note?.also {  n ->
                activity?.also { activity ->

                    FragmentNavigator.replaceFragmentAnimated(
                        activity,
                        ReportQuestionList.create(note = n)
                    )

                }
            }

        }
    }

}
