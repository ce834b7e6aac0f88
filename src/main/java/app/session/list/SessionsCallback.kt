/*
 * Merges the fetched sessions into SessionRepository. Fetched sessions replace stored ones with
 * the same pk. Sessions with pk -1 are dropped after their notes are copied to fetched sessions
 * with the same title, and sessions that are pending deletion are flagged. It then saves and
 * refreshes the listing; on failure it only refreshes and stops the pull-to-refresh spinner.
 */
package app.session.list

import android.util.Log
import app.data.ApiManager.ResponseCallback
import app.data.SessionRepository
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.session_screen.SessionListing

class SessionsCallback(val listener: SessionListing.RefreshListener) : ResponseCallback<Array<Session>>() {
    override fun onResult(success: Boolean, message: String?, data: Array<Session>?) {
        if (success) {
            // A successful result with null data changes nothing, so the listing is not refreshed.
            data?.let {
                // These are the stored sessions whose pk also appears in the response; they are
                // removed further down.
                val sessions = it.map { item -> item.pk }
                    .let { pks ->
                        SessionRepository.sessions.filter { session -> pks.contains(session.pk) }
                    }
                // All pk -1 sessions are removed below, including those whose title matched no
                // fetched session, so their notes survive only through a title match.
                val localSessions = SessionRepository.sessions.filter { session -> session.pk == -1 }
                // match remote and local to save notes
                it.forEach { session ->
                    localSessions.forEach { localSession ->
                        if (session.title == localSession.title) {
                            // If several local sessions share a title, the last one in the list
                            // decides the note.
                            session.noteObject = localSession.noteObject
                        }
                    }
                }
                SessionRepository.sessions.addAll(it)
                SessionRepository.sessions.removeAll(sessions)
                SessionRepository.sessions.removeAll(localSessions)
                // A session whose pk is in deletedSessions is flagged with delete instead of being
                // removed, and the pending list is then cleared.
                SessionRepository.sessions.forEach { session ->
                    val deletedPks = SessionRepository.deletedSessions.map { s -> s.pk }
                    if (deletedPks.contains(session.pk)) {
                        session.delete = true
                    }
                }
                SessionRepository.deletedSessions.clear()
                SessionRepository.instance.saveSessions()
                with(listener.listing) {
                    sessionSearch.query = sessionSearch.filterText
                    refreshSessionList()
                    refreshBlankVisibility()
                    Log.d("Session.size", adapter?.itemCount.toString())
                }
            }
        } else {
            with(listener.listing) {
                refreshSessionList()
                // Only this failure branch stops the refresh indicator here.
                refreshLayout.isRefreshing = false
            }
        }
    }
}
