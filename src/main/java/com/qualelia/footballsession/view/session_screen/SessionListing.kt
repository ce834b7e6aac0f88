/*
 * Shows the user's own sessions as a pull-to-refresh list and keeps them in step with the server.
 * syncSessions first redraws the list from SessionRepository. It then asks the session client for
 * the server's ids and, from the reply, drops local sessions the server no longer lists. It also
 * works out which ids to download and which sessions to upload, and hands both to downloadSessions
 * with a SessionsCallback holding this listing. refreshSessionList rebuilds the adapter's items
 * from the repository and gives SessionSearch the same list, which the activity's search helper
 * targets only while this fragment is resumed.
 */
package com.qualelia.footballsession.view.session_screen

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.data.ApiManager
import app.data.SessionRepository
import app.navigation.FragmentNavigator
import app.session.list.SessionAdapter
import app.session.list.SessionsCallback
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.model.SessionId
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.RefreshingListFragment
import java.util.TreeSet

class SessionListing : RefreshingListFragment<Session>(), SessionListing.RefreshListener {

    /**
     * Told when a session sync has finished; it refreshes the listing it names.
     */
    interface RefreshListener {
        val listing: SessionListing
    }

    /**
     * As its own RefreshListener, the listing it names is this fragment.
     */
    override val listing: SessionListing
        get() = this

    /**
     * Given to the activity's search helper in onResume and withdrawn in onPause; its sessions
     * list is replaced each time refreshSessionList runs.
     */
    val sessionSearch = SessionSearch()

    /**
     * Opens the detail screen for a tapped row; a negative position or one past the adapter's last
     * item opens nothing.
     */
    class SessionListingItemClickListener(val act: FragmentActivity, val sessionListing: SessionListing) : BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            if (position < sessionListing.listingAdapter.items.size && position >= 0) {
                val session = sessionListing.listingAdapter.items[position]
                // The chosen session reaches SessionDetail through
                // SessionRepository.selectedSession rather than through the fragment, so it is set
                // before the detail screen is shown.
                SessionRepository.selectedSession = session
                val sessionDetailFragment = SessionDetail()
                sessionDetailFragment.showNoteButton = true
                FragmentNavigator.replaceFragmentAnimated(act, sessionDetailFragment)
            }
        }
    }

    /**
     * Set in onViewCreated only when the fragment has an activity; the click listener reads it, so
     * it must not be used before then.
     */
    lateinit var listingAdapter: SessionAdapter

    /**
     * Clearing here pairs with setSearchTarget in onResume; inside SessionMain's pager only the
     * current tab is resumed, so search follows the visible tab.
     */
    override fun onPause() {
        super.onPause()
        (activity as MainActivity).searchHelper.clearSearchTarget()

    }

    override fun onResume() {
        super.onResume()
        val mainActivity = activity as MainActivity
        mainActivity.toolbar.title = mainActivity.getString(R.string.session)
        mainActivity.searchHelper.setSearchTarget(sessionSearch)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        blankHeaderText.text = getString(R.string.no_session)
        blankDescriptionText.text = getString(R.string.no_sessions_have_been_created)
        activity?.let { act ->
            listingAdapter = SessionAdapter(act)
            // The search shares the adapter's item list; refreshSessionList hands it each new list.
            sessionSearch.sessions = listingAdapter.items
            listingAdapter.itemClickListener = SessionListingItemClickListener(act, this)
            setItemAdapter(act, listingAdapter, true, false,
                    getString(R.string.delete_session), getString(R.string.deleted_session_cannot_be_restored))
        }
        // The base fragment's floating button is hidden on this list.
        fab.visibility = View.GONE
        // A view made again (back from another screen) lists the saved sessions at once.
        refreshSessionList()
        refreshBlankVisibility()
    }


    fun syncSessions() {
        // The list shows local data at once, before the server answers.
        refreshSessionList()
        ApiManager.sessionClient.fetchSessions(ApiManager.ResponseCallback<Array<SessionId>> { responseStatus, message, sessionIds ->
            if (responseStatus) {
                // A successful reply with no id array changes nothing and leaves the list as
                // refreshed above.
                if (sessionIds != null) {
                    // delete sessions
                    val sessionsToDelete = SessionRepository.sessions.filterNot { session ->
                        session.pk in sessionIds.toList().map { id ->
                            id.pk
                        }
                    }.filter { session -> session.pk != -1 }
                    // Example: server ids with pk 3 and 7, local sessions with pk 3, 5 and -1:
                    // only pk 5 is removed; pk -1 sessions are never removed here.
                    SessionRepository.sessions.removeAll(sessionsToDelete)
                    var sessionClient = ApiManager.sessionClient
                    // server sessions missing locally or newer than the local copy
                    val idsToDownload: HashSet<SessionId> = HashSet()
                    // Built after the removal, so it holds only sessions whose pk the server also
                    // lists or whose pk is -1, each paired with its updatedDate.
                    val internalSessionIds: MutableList<SessionId> = mutableListOf()
                    for (session in SessionRepository.sessions) {
                        internalSessionIds.add(SessionId(session.pk, session.updatedDate))
                    }
                    // An id not equal to any local pair is queued; the next loop also adds ids
                    // whose pk matches but whose local date is older. Example: server (5, t2)
                    // against local (5, t1) with t1 < t2 is added by both loops, and the HashSet
                    // keeps that one id object once.
                    for (id in sessionIds.toList()) {
                        if (id !in internalSessionIds) {
                            idsToDownload.add(id)
                        }
                    }
                    for (id in sessionIds.toList()) {
                        for (internalId in internalSessionIds) {
                            if (internalId.pk == id.pk) {
                                if (internalId.date < id.date) {
                                    idsToDownload.add(id)
                                }
                            }
                        }
                    }
                    // local sessions at least as new as the server copy
                    val idsToUpload: MutableList<SessionId> = mutableListOf()
                    val internalUpdateSessionIds: MutableList<SessionId> = mutableListOf()
                    for (session in SessionRepository.sessions) {
                        internalUpdateSessionIds.add(SessionId(session.pk, session.updatedDate))
                    }
                    for (id in sessionIds.toList()) {
                        for (internalId in internalUpdateSessionIds) {
                            if (internalId.pk == id.pk) {
                                // Equal dates also count as uploads: local (5, t2) against server
                                // (5, t2) is queued, as is local (5, t3) with t3 later; the local
                                // id is kept, not the server's.
                                if (internalId.date >= id.date) {
                                    idsToUpload.add(internalId)
                                }
                            }
                        }
                    }
                    // A TreeSet orders sessions by Session's own comparison and holds ones that
                    // compare equal only once, so a session matched more than once is uploaded
                    // once.
                    var sessionsForUploading : MutableSet<Session> = TreeSet()
                    for (session in SessionRepository.sessions) {
                        // Sessions with pk -1 are always uploaded, whatever the server list holds.
                        if(session.pk == -1 ){
                            sessionsForUploading.add(session)
                        }
                        for (sessionId in idsToUpload) {

                            if (session.pk == sessionId.pk ) {

                                sessionsForUploading.add(session)
                            }
                        }
                    }
                    // Sessions in deletedSessions are sent along too, except those with pk -1.
                    for (session in SessionRepository.deletedSessions) {
                        if(session.pk != -1 ){
                            sessionsForUploading.add(session)
                        }
                    }
                    // SessionsCallback is given this listing, which is its own RefreshListener.
                    sessionClient.downloadSessions(idsToDownload, sessionsForUploading.toMutableList(), SessionsCallback(this))
                }
            } else {
                // On failure the list is redrawn from local data and the refresh spinner stopped.
                this@SessionListing.refreshSessionList()
                refreshLayout.isRefreshing = false
            }
        })
    }


    fun refreshSessionList() {
        adapter?.let {
            // Sessions flagged delete are left out and the rest are sorted by Session's natural
            // order into a new list; delete flags false, true, false give two rows.
            it.items = SessionRepository.sessions
                    .filterNot { session -> session.delete }.toMutableList().apply { sort() }
            // The search lists the same sessions as this listing.
            sessionSearch.sessions = it.items
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * These steps run as soon as syncSessions returns; server results reach the list through the
     * callbacks in syncSessions.
     */
    override fun onRefresh() {
        syncSessions()
        refreshBlankVisibility()
        refreshLayout.isRefreshing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sync starts once per fragment instance, before any view exists; onViewCreated later
        // fills the list from the repository.
        syncSessions()
        refreshBlankVisibility()
    }


}
