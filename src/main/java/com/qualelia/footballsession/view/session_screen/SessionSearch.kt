/*
 * Shows a list of sessions that narrows as the user types into the activity's shared search
 * helper, which this fragment registers itself with as the query listener. The list only appears
 * if sessions is assigned before the view is created. Text changes and the query setter both
 * filter the adapter, but only the setter first reloads the full list. A tapped result is stored
 * in SessionRepository and SessionDetail is opened in place of this fragment. The helper is shown
 * or hidden with the fragment and closed when it stops.
 */
package com.qualelia.footballsession.view.session_screen

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import app.data.SessionRepository
import app.navigation.FragmentNavigator
import app.session.list.SessionAdapter
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

class SessionSearch : BaseListFragment<Session>(), SearchView.OnQueryTextListener {

    override fun onBaseHook() {
        // NA
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).searchHelper.close()
    }

    var sessions: MutableList<Session>? = null

    /**
     * The text typed last into the search view.
     */
    var filterText: String? = null

    /**
     * Setting the query lists the current sessions again, narrowed by the query.
     */
    var query: String?
        get() = filterText
        set(value) {
            filterText = value
            // Items are reset from sessions before filtering, so a new query is not applied on top
            // of an earlier narrowed list.
            sessions?.let { adapter?.setItems(it) }
            adapter?.ItemFilter()?.filter(value)
        }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        (activity as MainActivity).searchHelper.setQueryListener(this)

        // Search results offer no add action, so the floating button is hidden.
        fab.visibility = View.GONE
        blankHeaderText.text = getString(R.string.no_session_found)

        // When sessions is still null no adapter is set, and the header with the no-session text
        // stays visible.
        sessions?.let {
            blankHeaderText.visibility = View.GONE
            val adapter = SessionAdapter(requireActivity(), it)
            adapter.itemClickListener = ResultClickListener(adapter,this)
            setItemAdapter(activity, adapter)
        }
    }

    /**
     * Hidden true becomes visible false, so hiding this fragment also hides the search helper.
     */
    override fun onHiddenChanged(hidden: Boolean) = onVisibleChanged(!hidden)

    fun onVisibleChanged(visible: Boolean) {

        if (!visible) {
            (activity as MainActivity).searchHelper.hide()
        } else {
            (activity as MainActivity).searchHelper.show()
        }
    }

    override fun onQueryTextSubmit(newText: String?): Boolean {
        // Returning false leaves submit to the search view's default handling; filtering already
        // happens on every text change.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        filterText = newText
        adapter?.ItemFilter()?.filter(newText)
        return true
    }

    class ResultClickListener(private val adapter: SessionAdapter, private val fragment: SessionSearch): BaseListAdapter.ItemClickListener{
        override fun onItemClick(view: View, position: Int) {
            // The position indexes the adapter's items.
            val session = adapter.items[position]
            SessionRepository.selectedSession = session
            FragmentNavigator.showHideFragment(fragment.activity!!,SessionDetail().apply {
                showNoteButton = true
            }, fragment)

        }
    }
}
