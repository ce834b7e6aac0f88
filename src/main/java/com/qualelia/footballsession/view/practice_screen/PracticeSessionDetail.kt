/*
 * Extends the drill detail screen with a floating button that adds the selected drill to
 * SessionRepository.selectedSession and then goes back.
 */
package com.qualelia.footballsession.view.practice_screen

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.data.SessionRepository
import com.qualelia.footballsession.model.Drill

class PracticeSessionDetail : PracticeDetail() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button shows only when shouldLoad is true and the session's drills do not already
        // contain this drill, so the same drill is not offered twice.
        activity?.let { activity ->
            selectedDrill?.let { drill ->
                fab.visibility =
                    if (shouldLoad && !SessionRepository.selectedSession.drills.contains(drill)) View.VISIBLE else View.GONE
                fab.setOnClickListener(AddDrillClickListener(drill, activity, this))
            }
        }
    }


    private class AddDrillClickListener(private val drill: Drill, private val activity: FragmentActivity, detail: PracticeSessionDetail) : View.OnClickListener {
        override fun onClick(view: View) {
            SessionRepository.selectedSession.drills.add(drill)
            // onBackPressed leaves this screen right after the add.
            activity.onBackPressed()
        }
    }
}
