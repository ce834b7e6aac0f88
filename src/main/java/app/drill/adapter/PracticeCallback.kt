/*
 * Handles the server's practice id list. It merges those ids into the locally saved list, drops
 * ids whose drill is not in FootballDataStore, saves the result to the disk cache, and shows the
 * matching drills, sorted, in the practice screen's adapter. The refresh spinner stops on every
 * result.
 */
package app.drill.adapter

import android.util.Log
import app.data.ApiManager
import app.data.FootballDataStore
import app.data.PracticeManager
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.PracticeId
import com.qualelia.footballsession.view.practice_screen.PracticeMain

class PracticeCallback(private val listener: PracticeMain.RefreshListener) : ApiManager.ResponseCallback<Array<PracticeId>>() {
    override fun onResult(success: Boolean, message: String?, data: Array<PracticeId>?) {
        data?.let {ids ->
            // The server took the pending practices sent with this update.
            PracticeManager.practices.clear()
            // Merging happens only while the screen has an adapter.
            listener.practiceMain.adapter?.apply {
                val addedIds = ids.map { it.drill_pk }
                //unsave the ids that exist on backend
                val toRemove = PracticeManager.practiceIds.filter { addedIds.contains(it.drill_pk) }
                PracticeManager.practiceIds.removeAll(toRemove)
                //then save ids from backend
                PracticeManager.practiceIds.addAll(ids)
                val drills = mutableListOf<Drill>()
                val emptyIds = mutableListOf<PracticeId>()
                PracticeManager.practiceIds.forEach {
                    FootballDataStore.drills[it.drill_pk]?.let {drill ->
                        drills.add(drill)
                    } ?: run {
                        emptyIds.add(PracticeId(it.drill_pk))
                    }
                }
                PracticeManager.practiceIds.removeAll(emptyIds)
                PracticeManager.diskCache.save(PracticeManager.practiceIds.toMutableList(), PracticeManager.saveKey)
                drills.sort()
                this.items = drills
            }
            listener.practiceMain.adapter?.notifyDataSetChanged()
            listener.practiceMain.refreshBlankVisibility()
            Log.d("Practice.size", listener.practiceMain.adapter?.itemCount.toString())
        }
        // Runs even when data is null; the success flag is not consulted.
        listener.practiceMain.refreshLayout.isRefreshing = false
    }
}
