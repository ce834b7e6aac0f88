/*
 * Reuses the programme list of SessionProgrammes but sends a tap into the practice flow. A
 * programme with a non-zero pk becomes the filter on PracticeManager, and a PracticeFilter screen
 * replaces this one. The listener is set after super.onViewCreated, so it replaces any listener
 * the parent put on the same adapter.
 */
package com.qualelia.footballsession.view.practice_screen

import android.os.Bundle
import android.view.View
import app.data.PracticeManager
import app.navigation.FragmentNavigator
import app.ui.form.BaseListAdapter
import app.session.list.ProgrammeAdapter
import com.qualelia.footballsession.model.Filter
import com.qualelia.footballsession.model.Programme
import com.qualelia.footballsession.view.session_screen.SessionProgrammes

class PracticeProgrammes : SessionProgrammes() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (adapter as ProgrammeAdapter).itemClickListener = object : BaseListAdapter.ItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Items with pk 0 do not open a filter
                if ((adapter as ProgrammeAdapter).items[position].pk != 0) {
                    // The filter is stored on PracticeManager before navigating, because
                    // PracticeFilter reads it from there rather than from arguments.
                    val programme = adapter?.items?.get(position) as Programme
                    // activity!! throws if the fragment is detached when the tap arrives.
                    val activity = activity!!
                    val practiceFilter = PracticeFilter()
                    PracticeManager.filter = Filter(programme = programme)
                    FragmentNavigator.replaceFragmentAnimated(activity, practiceFilter)
                }
            }
        }
    }
}
