/*
 * Keeps practice-related state in one process-wide object and saves practiceIds to a DiskCache
 * named "SessionRecordManager" under saveKey.
 */
package app.data

import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.Filter
import com.qualelia.footballsession.model.PracticeId
import java.util.Calendar
import java.util.TreeSet

/**
Manages the practice-data and all the required structural data
 */
object PracticeManager {
    val instance get() = this
    var practiceIds: MutableSet<PracticeId> = TreeSet()
    var currentPractice: PracticeId = PracticeId()
    var practices = mutableListOf<PracticeId>()

    var filter: Filter = Filter()
    var saveKey: String = ""

    val diskCache = DiskCache("SessionRecordManager")

    fun savePractices() {
        // The timestamp goes on currentPractice, while the data saved is a list copy of
        // practiceIds in the TreeSet's sorted order.
        currentPractice.date = Calendar.getInstance().time
        diskCache.save(practiceIds.toMutableList(), saveKey)
    }

    fun selectDrill(drill: Drill) {
        currentPractice = PracticeId(drill.pk)
    }
}
