/*
 * Shows the user's bookmarked drills and keeps the bookmarks in step with the server. The list is
 * built once in onViewCreated from PracticeManager.practiceIds, each looked up in
 * FootballDataStore. Every resume and pull-to-refresh calls syncPractices. It fetches the online
 * bookmarks, merges them into PracticeManager.practiceIds, and posts the ids to download and
 * upload through updateFavourites. Tapping a drill selects it on PracticeManager and opens
 * PracticeDetail. The floating button opens PracticeProgrammes.
 */
package com.qualelia.footballsession.view.practice_screen

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.data.ApiManager
import app.data.ClubColors
import app.data.FootballDataStore
import app.data.PracticeManager
import app.navigation.FragmentNavigator
import app.drill.adapter.DrillAdapter
import app.drill.adapter.PracticeCallback
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.PracticeId
import com.qualelia.footballsession.view.template.RefreshingListFragment
import java.util.HashMap
import java.util.HashSet
import java.util.TreeSet

class PracticeMain : RefreshingListFragment<Drill>() {

    /**
     * Stores the tapped drill as the selected drill on PracticeManager, then replaces the screen
     * with a new PracticeDetail; positions outside the adapter's items are ignored.
     */
    private class DrillClickListener(private val adapter: DrillAdapter, private val activity: FragmentActivity) : BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            if (position < adapter.items.size && position >= 0) {
                val detail = PracticeDetail()
                PracticeManager.selectDrill(adapter.items[position])
                FragmentNavigator.replaceFragmentAnimated(activity, detail)
            }
        }
    }

    /**
     * Carries this screen to PracticeCallback, which refreshes its list when the sync answers.
     */
    class RefreshListener(val practiceMain: PracticeMain)

    override fun onResume() {
        super.onResume()

        activity?.title = getString(R.string.bookmarked_drills)

        /**
         * Syncing on every resume re-fetches the bookmarks whenever the screen comes back;
         * refreshBlankVisibility runs as soon as the sync call returns, which need not mean its
         * answer has arrived.
         */
        syncPractices()
        refreshBlankVisibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configBlankView(getString(R.string.no_favourite_drills))


        // Disable recycling.
        recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)


        // Bookmarks whose drill_pk has no drill in FootballDataStore.drills are dropped by
        // filterNotNull, and the rest are sorted by Drill's natural ordering; the adapter gets
        // this new list, not practiceIds itself.
        activity?.let { it ->
            val drills = PracticeManager.practiceIds
                .map {
                    FootballDataStore.drills[it.drill_pk]
                }
                .filterNotNull()
                .toMutableList()
                .apply { sort() }

            val adapter = DrillAdapter(context, drills)
            adapter.itemClickListener = DrillClickListener(adapter, it)
            setItemAdapter(it, adapter, false)


            fab.setImageResource(R.drawable.ic_search)
            // Replaces this screen with PracticeProgrammes.
            fab.setOnClickListener {
                FragmentNavigator.replaceFragmentAnimated(requireActivity(), PracticeProgrammes())
            }

            // Calculate the brightness of the background color
            val color = Color.parseColor(ClubColors.clubColor)
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            // Weighted luma from 0 to 1: yellow (255, 255, 0) gives (76.2 + 149.7) / 255 ≈ 0.886,
            // navy (0, 0, 128) gives 14.6 / 255 ≈ 0.057.
            val brightness = (0.299 * red + 0.587 * green + 0.114 * blue) / 255

            // If the color is light, tint the icon black. Otherwise, tint it white.
            val textColor = if (1 - brightness < 0.5) Color.BLACK else Color.WHITE
            // 1 - brightness < 0.5 means brightness > 0.5, so yellow gets a black icon and navy a
            // white one; exactly 0.5 gets white.
            fab.setColorFilter(textColor)
        }
    }

    /**
     * Only a failed request stops the refresh indicator here; a successful answer with a null
     * result merges and sends nothing.
     */
    fun syncPractices() {
        ApiManager.practiceApi.getBookmarkedDrills(object : ApiManager.ResponseCallback<Array<PracticeId>>() {
            override fun onResult(success: Boolean, errorMessage: String?, result: Array<PracticeId>?) {
                if (success) {
                    result?.let{ onlineFavourites ->

                        val onlinePractices = onlineFavourites.toList()
                        val toRemove = mutableListOf<PracticeId>()
                        // Drop local bookmarks that are no longer online, unless they were added locally
                        PracticeManager.practiceIds.forEach {
                            // Example: local A(date 5), B(date 3, new), C(date 2); online A(date
                            // 7), D(date 1). C is removed, while B stays because it is flagged
                            // new.
                            if (!onlinePractices.map{ it.drill_pk }.contains(it.drill_pk) && !it.new) {
                                toRemove.add(it)
                            }
                        }
                        PracticeManager.practiceIds.removeAll(toRemove)
                        PracticeManager.practiceIds.forEach {
                            // Clearing new after the removal means a bookmark absent online
                            // survives one sync only: if the server still lacks it on the next
                            // sync, it is removed.
                            it.new = false
                        }

                        // Online bookmarks that are missing locally or newer than the local copy
                        val toDownload = HashSet<PracticeId>()
                        // The copies hold only drill_pk and date, and the contains check below
                        // matches online entries against them through PracticeId's equals.
                        val localPractices = PracticeManager.practiceIds.map { PracticeId(it.drill_pk, it.date) }
                        onlinePractices.forEach {
                            if (!localPractices.contains(it)) {
                                toDownload.add(it)
                            }
                        }
                        onlinePractices.forEach { online ->
                            localPractices.forEach {
                                // In the example D(1) is not held locally and A(7) is newer than
                                // A(5), so both are downloaded; the HashSet keeps an entry found
                                // by both loops once, as far as PracticeId's equals and hashCode
                                // treat them as equal.
                                if (it.drill_pk == online.drill_pk && it.date < online.date) {
                                    toDownload.add(online)
                                }
                            }
                        }

                        // Local bookmarks that are at least as recent as the online copy or not online at all
                        val toUpload = TreeSet<PracticeId>()
                        // The TreeSet orders and de-duplicates by PracticeId's natural ordering,
                        // so adding needs PracticeId to be Comparable. A local copy dated the same
                        // as the online one is uploaded, and the newer-date check above does not
                        // download it.
                        onlinePractices.forEach { online ->
                            PracticeManager.practiceIds.forEach {
                                if (it.drill_pk == online.drill_pk && it.date >= online.date) {
                                    toUpload.add(it)
                                }
                            }
                        }
                        // Bookmarks whose drill_pk is absent online go up as well; in the example
                        // B(3) is uploaded, while A(5), older than A(7), is not.
                        PracticeManager.practiceIds
                            .filter { practice ->
                                !onlinePractices.map { it.drill_pk }.contains(practice.drill_pk)
                            }
                            .forEach {
                                toUpload.add(it)
                            }

                        PracticeManager.practices.forEach {
                            toUpload.add(it)
                        }
                        // Pending practices go into the upload set; PracticeCallback clears them once
                        // the server has taken it, so a failed upload sends them again next time.
                        val uploadedIds = toUpload.toMutableList()

                        // The request body carries both id lists as JSON strings under
                        // download_ids and uploaded_ids.
                        val callback = PracticeCallback(RefreshListener(this@PracticeMain))
                        val gson = GsonBuilder().setDateFormat("MMM d, yyyy hh:mm:ss aaa").create()
                        val requestBody = HashMap<String, String>()
                        requestBody["download_ids"] = gson.toJson(toDownload)
                        requestBody["uploaded_ids"] = Gson().toJson(uploadedIds)
                        ApiManager.practiceApi.updateFavourites(requestBody, callback)
                    }
                } else {
                    // On failure nothing is merged or sent; only the pull-to-refresh spinner is
                    // stopped.
                    refreshLayout.isRefreshing = false
                }
            }
        })
    }

    override fun onRefresh() {
        syncPractices()
        refreshBlankVisibility()
    }
}
