/*
 * Fetches drills once in onViewCreated through FootballDataStore.getDrillsFor with
 * PracticeManager.filter and hands them to a DrillAdapter. MainActivity.searchHelper reveals the
 * search field on each resume and hides it when the view is destroyed. onHiddenChanged switches
 * the helper between its completed and query states as this fragment is shown or hidden. A tapped
 * result opens PracticeDetail through showHideFragment, with this fragment passed along.
 */
package com.qualelia.footballsession.view.practice_screen

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import app.data.FootballDataStore
import app.data.PracticeManager
import app.navigation.FragmentNavigator
import app.drill.adapter.DrillAdapter
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

/**
 * Lists the drills that match the current filter and narrows them down by the search query.
 */
class PracticeSearch : BaseListFragment<Drill>(), SearchView.OnQueryTextListener {

    /**
     * Null until onViewCreated; if getDrillsFor returns null, no adapter is set and the
     * no_practices header stays visible.
     */
    private var searchResults: List<Drill>? = null

    private class SearchResultClickListener(private val adapter: DrillAdapter,
                                            private val search: PracticeSearch)
        : BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // activity!! throws if the fragment is detached; the tapped drill is selected on
            // PracticeManager inside also, before showHideFragment receives the new
            // PracticeDetail.
            val searchActivity = search.activity!!
            FragmentNavigator
                .showHideFragment(searchActivity,
                                  PracticeDetail().also {
                                      PracticeManager.selectDrill(
                                          adapter.items[position]) },
                                  search)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as MainActivity).searchHelper.hideSearchFragment()
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).searchHelper.revealSearchFragment(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fab.visibility = View.GONE
        blankHeaderText.text = getString(R.string.no_practices)
        searchResults = FootballDataStore.getDrillsFor(PracticeManager.filter)

        searchResults?.let {
            blankHeaderText.visibility = View.GONE
            val adapter = DrillAdapter(activity, it)
            adapter.itemClickListener = SearchResultClickListener(adapter, this)
            setItemAdapter(activity, adapter)
        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            (activity as MainActivity).searchHelper.setSearchCompleted()
        }
        else {
            (activity as MainActivity).searchHelper.setSearchQuery()
        }
    }

    /**
     * Send this query to the adapter which determines what to show.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        // With no adapter the query is ignored; returning true tells SearchView the submit was
        // handled.
        adapter?.ItemFilter()?.filter(query)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Returning false leaves typing to SearchView's default handling, so the list is narrowed
        // only on submit.
        return false
    }
}
