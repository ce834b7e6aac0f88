/*
 * Shows the details of the drill behind PracticeManager.currentPractice as a list of titled rows
 * and lets the user bookmark or unbookmark it from the toolbar. onViewCreated looks the drill up
 * in FootballDataStore, builds the rows from it and the store's lookup tables, and hands them to a
 * DetailAdapter. onCreateOptionsMenu and onOptionsItemSelected share isFavourite and the two
 * tinted icons prepared in onViewCreated, so the list must be built before the menu can show a
 * visible icon. Toggling the bookmark moves the current practice between
 * PracticeManager.practiceIds and PracticeManager.practices, then saves.
 */
package com.qualelia.footballsession.view.practice_screen

import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.data.ApiManager
import app.data.ClubColors
import app.data.FootballDataStore
import app.data.PracticeManager
import app.drill.adapter.DetailAdapter
import app.navigation.ColorParser
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.DetailItem
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.PracticeId
import com.qualelia.footballsession.view.template.BaseListFragment
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

open class PracticeDetail : BaseListFragment<DetailItem>() {

    override var shouldLoad: Boolean = true
    private lateinit var detailAdapter: DetailAdapter
    /**
     * Stays null when no drill matches the current practice, and then neither the list nor the
     * icons are built; protected so subclasses can read it.
     */
    protected var selectedDrill: Drill? = null
    /**
     * Shared by the menu methods: it is set from the saved ids when the menu is built and flipped
     * on each tap.
     */
    private var isFavourite = false
    private var bookmarkIcon: Drawable? = null
    private var bookmarkBorderIcon: Drawable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        // A pool size of zero for view type 0 means rows of that type are never reused from the
        // pool, so they are inflated fresh when needed.
        recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)

        activity?.let {
            // Looked up by the current practice's drill_pk; a missing key leaves selectedDrill
            // null and skips everything below, leaving detailAdapter uninitialised.
            selectedDrill = FootballDataStore.drills[PracticeManager.currentPractice.drill_pk]

            selectedDrill?.let { drill ->
                it.title = drill.title

                bookmarkIcon = it.resources.getDrawable(R.drawable.ic_bookmark, null)
                bookmarkBorderIcon = it.resources.getDrawable(R.drawable.ic_bookmark_border, null)

                //set drawable color according to selected club color
                val color = ColorParser.parseColor(ClubColors.clubColor)
                // SRC_IN keeps each icon's shape (its alpha) and replaces its colour with the one
                // that reads on the club-coloured toolbar.
                bookmarkIcon?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
                bookmarkBorderIcon?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
                
                var data = ArrayList<DetailItem>()

                // Either theme title is null when its id has no entry in the store.
                val primaryTheme = FootballDataStore.primaryThemes[drill.primary_theme]?.title
                val secondaryTheme = FootballDataStore.secondaryThemes[drill.secondary_theme]?.title
                data.add(DetailItem(
                    title = drill.title,
                    content = primaryTheme,
                    content2 = secondaryTheme
                ))

                val objective = FootballDataStore.purposes[drill.purpose]?.title
                val diagramUrl = ApiManager.instance.buildUrl(drill.diagram)

                // The diagram goes on the OBJECTIVE row, and this is the only row built with
                // image = true.
                data.add(DetailItem(
                    title = "OBJECTIVE",
                    content = objective,
                    content2 = "",
                    diagramUrl = diagramUrl,
                    image = true
                ))

                data.add(DetailItem(title = "PRACTICE ORGANISATION", content = drill.organization))

                val learningOutcomeIds = drill.learning_outcomes
                val learningOutcomeContent = FootballDataStore.joinBulletList(
                    learningOutcomeIds,
                    FootballDataStore.learningOutcomes,
                    false
                )
                data.add(DetailItem(title = "LEARNING OUTCOMES", content = learningOutcomeContent))

                val keyFactorIDs = drill.key_factors
                // Key factors pass true as the last argument, while learning outcomes and focus
                // areas pass false.
                val keyFactorsContent = FootballDataStore.joinBulletList(
                    keyFactorIDs,
                    FootballDataStore.keyFactors,
                    true
                )
                data.add(DetailItem(title = "KEY FACTORS", content = keyFactorsContent))

                val focusAreasIDs = drill.focus_areas
                val focusAreasContent = FootballDataStore.joinBulletList(
                    focusAreasIDs,
                    FootballDataStore.focusAreas,
                    false
                )
                data.add(DetailItem(title = "FOCUS AREAS", content = focusAreasContent))

               // Variations come from FootballDataStore.drillContent, not from the drill; if it or
               // its variations are null, no rows are added.
               FootballDataStore.drillContent?.variations?.let { variations ->
                    variations.forEach { variation ->
                        val variationTitle = variation.title?.uppercase(Locale.getDefault())
                        data.add(DetailItem(
                            title = variationTitle,
                            content = variation.content
                        ))
                    }
                }

                detailAdapter = DetailAdapter(requireContext(), data)
                setItemAdapter(it, detailAdapter, enableSwipeDelete = false)
            }
        }

        // Runs whether or not a drill was found, so the list screen's action button is hidden here
        // in both cases.
        fab.visibility = View.GONE
        refreshBlankVisibility()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Without a drill no list was built.
        if (!::detailAdapter.isInitialized) return

        // Set the flag of every position up to the last one, then redraw the list
        detailAdapter.items.lastIndex.let {
            for (index in 0..it) {
                detailAdapter.expandState.expanded.put(index, true)
            }
        }
        detailAdapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.practice_detail_menu, menu)

        // Set favourite icon
        isFavourite = PracticeManager.practiceIds.map { it.drill_pk }.contains(selectedDrill?.pk)
        // The icon is set on the first item of the inflated menu.
        val menuItem = menu.getItem(0)

        // If no drill was found, both icons are null, so the item is left without an icon.
        menuItem.icon = (if (isFavourite) bookmarkIcon else bookmarkBorderIcon)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.fav_action -> {
                // Update item display
                isFavourite = !isFavourite
                item.icon = (if (isFavourite) bookmarkIcon else bookmarkBorderIcon)

                // Favourite or unfavourite
                selectedDrill?.let {
                    if (isFavourite) {
                        // A new id pairs the drill's pk with the current time and replaces
                        // currentPractice before being saved in practiceIds.
                        val fullPracticeID = PracticeId(it.pk, Calendar.getInstance().time)
                        PracticeManager.currentPractice = fullPracticeID
                        PracticeManager.practiceIds.add(fullPracticeID)
                        PracticeManager.practices.remove(PracticeManager.currentPractice)
                        PracticeManager.savePractices()
                    } else {
                        // The current practice object is marked for deletion, then moved from
                        // practiceIds to practices.
                        PracticeManager.currentPractice.delete = true
                        PracticeManager.practiceIds.remove(PracticeManager.currentPractice)
                        PracticeManager.practices.add(PracticeManager.currentPractice)
                        PracticeManager.savePractices()
                    }
                }
                // Returning true reports the tap as handled; any other item returns false so the
                // default handling runs.
                true
            }
            else -> false
        }
    }

    override fun onStop() {
        super.onStop()
        // Every stop runs the hook, which does nothing here unless a subclass overrides it.
        onBaseHook()
    }

    override fun onBaseHook() {

    }
}
