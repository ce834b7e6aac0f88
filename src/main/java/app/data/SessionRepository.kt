package app.data

import com.qualelia.footballsession.model.Session
import java.util.Calendar

/**
 * Holds the user's sessions, saved to sessionFileName ("sessions_<email>.json") through DiskCache,
 * the sessions deleted since the last sync, and the one session being created or viewed
 * (selectedSession).
 */
object SessionRepository {
    val instance get() = this

    /**
     * Which sessions count as duplicates depends on Session's equals and hashCode.
     */
    var sessions: MutableSet<Session> = mutableSetOf()
    /** Sessions deleted on this device since the last sync; they are always sent with the next sync. */
    var deletedSessions: MutableList<Session> = mutableListOf()
    var sessionFileName: String = ""
    val diskCache = DiskCache("SessionRepository")

    var selectedSession: Session = Session()

    /**
     * Stamps the current session as updated, then writes all sessions.
     */
    fun save() {
        // The stamp is set before writing so the saved copy carries it.
        selectedSession.updatedDate = Calendar.getInstance().time
        saveSessions()
    }

    fun saveSessions() {
        // Flagged sessions are written too, since deleteSession keeps them in the set.
        diskCache.save(sessions.toMutableList(), sessionFileName)
    }

    /**
     * Deletion only flags the session, which stays in the list until the server sync drops it.
     */
    fun deleteSession(session: Session) {
        session.delete = true
        // deletedSessions itself is never written to disk here; only sessions is.
        deletedSessions.add(session)
        saveSessions()
    }

    /**
     * Marks the current session as the last one used, so it sorts first.
     */
    fun updateLastUsed() {
        // Unlike save, nothing is written; the new date is only in memory until the next save.
        selectedSession.updatedDate = Calendar.getInstance().time
    }
}
