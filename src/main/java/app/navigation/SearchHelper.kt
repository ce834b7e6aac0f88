package app.navigation

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.footballsessions.club.education.android.R

/**
 * Drives the main window's search view. A screen names the fragment that shows results (its
 * search target); typing or submitting a query opens that fragment over the current screen, and
 * once the results fragment takes the query listener it gets every further change.
 */
class SearchHelper(private val activity: FragmentActivity, private val searchView: SearchView) {

    private var searchTarget: Fragment? = null
    private var queryListener: SearchView.OnQueryTextListener? = null
    /**
     * A submit made before the results fragment exists is remembered so setQueryListener can
     * replay it.
     */
    private var submitted = false
    private var savedQuery: CharSequence = ""

    /** Opens the search target while no results fragment listens. */
    private val openTargetListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String?): Boolean {
            submitted = true
            openTarget()
            return true
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            // Clearing the text does not open the target; only non-empty text does.
            if (!newText.isNullOrEmpty()) openTarget()
            return true
        }
    }

    init {
        searchView.setOnQueryTextListener(openTargetListener)
        // Hidden until a screen sets a search target.
        searchView.visibility = View.GONE
    }

    private fun openTarget() {
        val target = searchTarget ?: return
        // Adding a fragment that is already added would throw.
        if (target.isAdded) return
        // The topmost visible fragment in the container is shown over; with none, the target
        // replaces the content.
        val showing = activity.supportFragmentManager.fragments.lastOrNull { it.id == R.id.container && it.isVisible }
        if (showing != null) {
            FragmentNavigator.showHideFragment(activity, target, showing)
        } else {
            FragmentNavigator.replaceFragmentAnimated(activity, target)
        }
    }

    /**
     * The results fragment takes the queries; the text typed so far is handed to it once its view
     * is ready.
     */
    fun setQueryListener(listener: SearchView.OnQueryTextListener) {
        queryListener = listener
        // Queries go to the new listener at once; only the text typed so far waits for the post.
        searchView.setOnQueryTextListener(listener)
        val query = searchView.query?.toString() ?: ""
        if (query.isNotEmpty()) {
            searchView.post {
                // A listener replaced before the post runs gets nothing.
                if (queryListener === listener) {
                    listener.onQueryTextChange(query)
                    // The submit follows the text, as it did when the search was opened by
                    // submitting.
                    if (submitted) listener.onQueryTextSubmit(query)
                }
            }
        }
    }

    /** Sets the fragment that shows the results and shows the search view. */
    fun setSearchTarget(fragment: Fragment) {
        searchTarget = fragment
        show()
    }

    /** Forgets the search target and hides the search view. */
    fun clearSearchTarget() {
        searchTarget = null
        hide()
    }

    /** A results fragment on screen again takes the queries and shows the search view. */
    fun revealSearchFragment(fragment: Fragment) {
        // A fragment that is not a listener leaves the current one in place, but the view is still
        // shown.
        if (fragment is SearchView.OnQueryTextListener) {
            queryListener = fragment
            searchView.setOnQueryTextListener(fragment)
        }
        show()
    }

    /** The results fragment is gone: queries open the search target again. */
    fun hideSearchFragment() {
        queryListener = null
        // Reset so the next results fragment is not sent an old submit.
        submitted = false
        searchView.setOnQueryTextListener(openTargetListener)
    }

    /** Keeps the current query so that it can be put back when the results show again. */
    fun setSearchQuery() {
        savedQuery = searchView.query ?: ""
    }

    /** The results show again: the kept query is put back and the keyboard closed. */
    fun setSearchCompleted() {
        // false: putting the text back does not submit it.
        searchView.setQuery(savedQuery, false)
        hideKeyboard()
    }

    fun show() {
        searchView.visibility = View.VISIBLE
    }

    fun hide() {
        searchView.visibility = View.GONE
    }

    /** Empties the query and gives the queries back to the search target. */
    fun close() {
        hideSearchFragment()
        // Runs after the listener switch, so the empty text reaches openTargetListener, which
        // ignores it.
        searchView.setQuery("", false)
        searchView.clearFocus()
    }

    fun hideKeyboard() {
        searchView.clearFocus()
        KeyboardHelper.hideKeyboard(activity)
    }
}
